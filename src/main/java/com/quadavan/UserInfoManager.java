/*
 * Collects a user's profile from a Bundle into four static JSON caches: top-level fields, date of
 * birth, external ids and "others". It checks each value against a rule for its key. The caches
 * are then flattened into UserInfoField rows and written through DatabaseOperations. Pending rows
 * are read back, grouped by appuid into compact JSON arrays, uploaded, and marked with an upload
 * time on success. Every database request carries a query id, and the shared dbCallback switches
 * on that id to pick the next step: the insert ids 4 and 5 lead to a fetch with id 2, which
 * uploads, and id 121212 restores appUid and locale into QuadaVanCore. The caches are static, so
 * every instance shares them until resetUserInfoCache replaces them.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationManagerCompat;

import com.quadavan.apirequests.ApiCredentials;
import com.quadavan.apirequests.ApiCredentialsProvider;
import com.quadavan.apirequests.ApiRequestSetup;
import com.quadavan.apirequests.UserInfoStateRequest;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.database.DatabaseListener;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.userInfo.UserInfoField;
import com.quadavan.utils.AccountUtil;
import com.quadavan.utils.AesGcmCipher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ClockUtils;
import com.quadavan.utils.DataUtils;
import com.quadavan.utils.PreferenceStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager implements DatabaseListener {

    /**
     * Key under which the appuid-changed flag is stored inside userInfoJson. sendUserInfo reads it
     * back from there, and storeUserInfo also writes it out as an ordinary boolean row (data type
     * 3).
     */
    private final String initKey = "IS_INIT";
    /**
     * Static, so all instances share these caches. buildUserInfo merges each new bundle into them,
     * so a key set by an earlier call survives until it is overwritten or resetUserInfoCache runs.
     */
    private static JSONObject userInfoJson;
    private static JSONObject dateOfBirthJson;
    private static JSONObject externalIdsJson;
    private static JSONObject othersJson;
    /**
     * isInit becomes true when a bundle changes the appuid, and sendUserInfo clears it after
     * reinitialising. appUidWasEmpty marks that the previous appuid was empty; it is only logged
     * and cleared in reinitialiseSdk.
     */
    private boolean isInit, appUidWasEmpty;

    private DatabaseOperations dbOperations;
    private BKUserInfoCallback userInfoCallback;
    private Context context;

    /**
     * With a null bundle this returns before any field is set, so context, dbOperations and the
     * callback stay null. A JSONException from buildUserInfo is only printed, which leaves the
     * caches partly filled.
     */
    UserInfoManager(Context context, Bundle userBundle, BKUserInfoCallback userInfoCallback) {
        if (userBundle == null)
            return;

        this.context = context;
        this.userInfoCallback = userInfoCallback;
        dbOperations = new DatabaseOperations(context);

        try {
            buildUserInfo(userBundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a manager without a profile bundle, for the query entry points. userInfoCallback
     * stays null, so any upload result goes to the global QuadaVan callback instead.
     */
    public UserInfoManager(Context context) {
        this.context = context;
        dbOperations = new DatabaseOperations(context);
    }

    /**
     * USER_Location holds "lat;lon;city;state;country". With fewer than five parts no location is
     * added, but storeUserInfo still runs on an empty object. Query id 4 only fetches and
     * uploads pending rows: the profile caches and the profile callback are left alone.
     */
    public void addLocationData() throws JSONException {
        // split drops trailing empty strings. So "1.5;2.5;CityA;StateB;" yields four parts and no
        // location is added. A non-numeric latitude throws NumberFormatException, which this catch
        // does not cover, so it leaves the method before storeUserInfo.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject location = new JSONObject();
            String userLocation = PreferenceStore.getInstance(context).getString("USER_Location", "");
            if (!TextUtils.isEmpty(userLocation)) {
                String[] userLocationData = userLocation.split(";");
                if (userLocationData.length >= 5) {
                    location.put("latitude", Double.parseDouble(userLocationData[0]));
                    location.put("longitude", Double.parseDouble(userLocationData[1]));
                    location.put("city", userLocationData[2]);
                    location.put("state", userLocationData[3]);
                    location.put("country", userLocationData[4]);
                    jsonObject.put("location", location);
                }
            }
        } catch (IndexOutOfBoundsException ignored) {}
        storeUserInfo(jsonObject, 4);
    }

    /**
     * Query id 12121414 routes the result to the dbCallback case that sends one
     * UserInfoStateRequest per deleted-user row.
     */
    private void processDeletedUsers() {
        dbOperations.fetchDeletedUsers(12121414, dbCallback);
    }

    /**
     * Query id 2 sends the fetched rows to groupAndUpload with shouldUpload true. Most write paths
     * end here.
     */
    private void fetchUserInfo() {
        dbOperations.fetchUserInfo(2, dbCallback);
    }

    public void deleteUserStates() {
        processDeletedUsers();
    }

    /**
     * Nothing is sent from here unless QuadaVan is authenticated. Otherwise the merged cache waits
     * for a later sendUserInfo call.
     */
    private void buildUserInfo(Bundle userBundle) throws JSONException {
        // The cache is created only once and then reused. Fields from earlier bundles therefore
        // remain unless this bundle overwrites them.
        if (userInfoJson == null)
            userInfoJson = new JSONObject();

        // Only Integer values are accepted. An age passed as a Long or a String is skipped without
        // a log.
        putValidIntegerField(userInfoJson, "age", userBundle);

        putValidIntegerField(userInfoJson, "gender", userBundle);
        putValidIntegerField(userInfoJson, "maritalStatus", userBundle);
        putValidStringField(userInfoJson, "email", userBundle);
        putValidStringField(userInfoJson, "firstName", userBundle);
        putValidStringField(userInfoJson, "lastName", userBundle);
        putValidStringField(userInfoJson, "middleName", userBundle);
        putValidStringField(userInfoJson, "userName", userBundle);
        putValidStringField(userInfoJson, "language", userBundle);
        putValidStringField(userInfoJson, "occupation", userBundle);
        putValidStringField(userInfoJson, "qualification", userBundle);
        // Phone is added only when DataUtils.isValidPhone accepts it. putValidStringField then
        // adds it unchanged, because "phone" falls to its default case.
        if (userBundle != null && userBundle.containsKey("phone") && DataUtils.isValidPhone(userBundle.getString("phone")))
            putValidStringField(userInfoJson, "phone", userBundle);

        putValidIntegerField(userInfoJson, "email_opt", userBundle);
        putValidIntegerField(userInfoJson, "push_opt", userBundle);
        putValidIntegerField(userInfoJson, "sms_opt", userBundle);
        putValidIntegerField(userInfoJson, "ip_opt", userBundle);
        putValidIntegerField(userInfoJson, "processing_opt", userBundle);

        // The carrier comes from the device and is written on every call, whatever the bundle
        // holds.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String carrierName = telephonyManager.getNetworkOperatorName();
            userInfoJson.put("carrier", carrierName);
        }

        // pushOptIn mirrors whether the app's notifications are enabled at system level (1 or 0).
        // It does not depend on push_opt in the bundle.
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        boolean isSubscribed = managerCompat.areNotificationsEnabled();
        int isSubscribe = (isSubscribed) ? 1 : 0;
        userInfoJson.put("pushOptIn", isSubscribe);

        putValidStringField(userInfoJson, "localeCode", userBundle);
        Locale locale = context.getResources().getConfiguration().locale;
        // The Locale object itself is stored, so storeUserInfo gives it data type 2 (other). The
        // language and country are stored as separate strings.
        userInfoJson.put("systemLocaleCode", locale);
        userInfoJson.put("localeLanguage", locale.getLanguage());
        userInfoJson.put("localeCountry", locale.getCountry());

        addTimeZoneInfo(userInfoJson);

        // Day, month and year are each range-checked by putValidIntegerField, and only the parts
        // that pass go into dateOfBirth.
        if (dateOfBirthJson == null)
            dateOfBirthJson = new JSONObject();

        putValidIntegerField(dateOfBirthJson, "day", userBundle);
        putValidIntegerField(dateOfBirthJson, "month", userBundle);
        putValidIntegerField(dateOfBirthJson, "year", userBundle);


        if (externalIdsJson == null)
            externalIdsJson = new JSONObject();

        // Push tokens are wrapped as {token, time} under "gcm" or {tokenBaidu, time} under
        // "baidu". storeUserInfo flattens them into group 2 rows, and uploadUserInfoValues
        // reassembles them. A null or empty token is ignored.
        if (userBundle.containsKey("gcm")) {
            String token = userBundle.getString("gcm");
            if (token != null && !token.isEmpty()) {
                JSONObject tokenJSONObject = new JSONObject();
                tokenJSONObject.put("token", token);
                tokenJSONObject.put("time", ClockUtils.now());

                if (externalIdsJson == null)
                    externalIdsJson = new JSONObject();

                externalIdsJson.put("gcm", tokenJSONObject);
            }
        }
        if (userBundle.containsKey("baidu")) {
            String token = userBundle.getString("baidu");
            if (token != null && !token.isEmpty()) {
                JSONObject tokenJSONObject = new JSONObject();
                tokenJSONObject.put("tokenBaidu", token);
                tokenJSONObject.put("time", ClockUtils.now());

                if (externalIdsJson == null)
                    externalIdsJson = new JSONObject();

                externalIdsJson.put("baidu", tokenJSONObject);
            }
        }
        // A present but null appuid counts as "". When it differs from core.appUid, the SDK is
        // enabled, isInit is set, the new id is saved under bkAppUid, and the Badges and
        // BKRuleEngine tables are cleared. Example: old "" and new "u1" also sets appUidWasEmpty.
        // The same appuid changes nothing.
        QuadaVanCore core = QuadaVanCore.getInstance();
        if (userBundle.containsKey("appuid")) {
            String newAppUid =
                    (userBundle.getString("appuid") != null) ? userBundle
                            .getString("appuid") : "";
            String oldAppUid = core.appUid;
            if (newAppUid != null && !newAppUid.equals(oldAppUid)) {
                QuadaVanCore.getInstance().enabled = 1;
                isInit = true;
                core.appUid = newAppUid;
                if (context != null) {
                    PreferenceStore.getInstance(context).putString("bkAppUid",
                            QuadaVanCore.getInstance().appUid);
                }
                if (oldAppUid.isEmpty()) {
                    appUidWasEmpty = true;
                }
                dbOperations.clearTable("Badges");
                dbOperations.clearTable("BKRuleEngine");
            }
        } else if (userBundle.containsKey("localeCode")) {
            String newLocale =
                    (userBundle.getString("localeCode") != null) ? userBundle
                            .getString("localeCode") : "";
            if (!TextUtils.isEmpty(newLocale)) {
                String dbAppUid = QuadaVanCore.getInstance().appUid;
                DatabaseOperations dbOperations = new DatabaseOperations(context);
                dbOperations.fetchLocaleCode(dbAppUid, -1, new DbCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> cvList, byte qType, int qId) {
                        String locale = "";
                        if (cvList != null && cvList.size() > 0)
                            locale = cvList.get(0).getAsString("localeCode");
                        if (!newLocale.equals(locale))
                            reinitialiseSdk(userBundle);
                    }
                });
            }
        }
        if (userBundle.containsKey("data_opt"))
            putValidIntegerField(userInfoJson, "data_opt", userBundle);

        // The appuid also goes into the external ids, so it is stored as a group 2 row next to the
        // social and device ids.
        putValidStringField(externalIdsJson, "appuid", userBundle);
        putValidStringField(externalIdsJson, "enterpriseuid", userBundle);
        putValidStringField(externalIdsJson, "facebook", userBundle);
        putValidStringField(externalIdsJson, "twitter", userBundle);
        putValidStringField(externalIdsJson, "foursquare", userBundle);
        putValidStringField(externalIdsJson, "pinterest", userBundle);
        putValidStringField(externalIdsJson, "instagramID", userBundle);
        putValidStringField(externalIdsJson, "googleplus", userBundle);
        putValidStringField(externalIdsJson, "linkedin", userBundle);
        putValidStringField(externalIdsJson, "advertisingid", userBundle);
        putValidStringField(externalIdsJson, "androidid", userBundle);

        // Read only when the value is a HashMap. Keys pass through DataUtils.sanitizeKey and empty
        // values are skipped. An entry that throws is dropped alone while the loop goes on.
        if (userBundle.containsKey("otherExternalIDs") && userBundle.get("otherExternalIDs") instanceof HashMap) {
            Iterator<Map.Entry<String, String>> iterator =
                    ((HashMap<String, String>) userBundle.get("otherExternalIDs")).entrySet()
                            .iterator();
            while (iterator.hasNext()) {
                try {
                    Map.Entry<String, String> entry = iterator.next();
                    String im_key = DataUtils.sanitizeKey(entry.getKey().toString());
                    String im_value = entry.getValue();
                    putIfNotEmpty(externalIdsJson, im_key, im_value);
                } catch (Exception ignored) {
                }
            }
        }

        if (othersJson == null)
            othersJson = new JSONObject();

        if (userBundle.containsKey("others") && userBundle.get("others") instanceof HashMap)
            DataUtils.copyToJson((HashMap) userBundle.get("others"), othersJson);

        // Nested objects are attached only when non-empty. storeUserInfo recognises them as
        // JSONObject values and assigns their rows to separate field groups.
        if (othersJson.length() > 0)
            userInfoJson.put("others", othersJson);

        if (externalIdsJson.length() > 0)
            userInfoJson.put("external_ids", externalIdsJson);

        if (dateOfBirthJson.length() > 0)
            userInfoJson.put("dateOfBirth", dateOfBirthJson);

        // data_opt is mirrored into core.dataOpt, which sendUserInfo checks.
        if (userBundle.containsKey("data_opt")) {
            int dataOpt = userBundle.getInt("data_opt");
            if (dataOpt != core.dataOpt) {
                core.dataOpt = dataOpt;
            }
        }
        // Written after all other fields. It records isInit as it stands on this instance, which
        // is true only if an appuid change set it and sendUserInfo has not cleared it yet.
        userInfoJson.put(initKey, isInit);

        if (!QuadaVan.getBKInstance().isBkAuthenticated())
            return;

        sendUserInfo(userBundle, core);
    }

    /**
     * Query id 55 groups this appUid's rows and passes them to the journey manager without
     * uploading them.
     */
    public void loadUserInfo(String appUid) {
        dbOperations.fetchUserInfoByAppUid(appUid, 55, dbCallback);
    }

    /**
     * The caches are replaced with empty objects rather than left null, so sendUserInfo's null
     * check passes afterwards. An empty cache has no IS_INIT key, so getBoolean throws there and
     * the catch ends that call silently.
     */
    private void resetUserInfoCache() {
        userInfoJson = null;
        dateOfBirthJson = null;
        othersJson = null;
        externalIdsJson = null;
        userInfoJson = new JSONObject();
        dateOfBirthJson = new JSONObject();
        othersJson = new JSONObject();
        externalIdsJson = new JSONObject();
    }

    /**
     * Runs after a successful upload, with the rows that the upload callback returned.
     */
    private void updateFieldStates(String appUid, ArrayList<ContentValues> contentValuesArrayList) {
        markFieldsUpdated(appUid, contentValuesArrayList);
    }

    /**
     * Only consecutive rows with the same appuid are grouped, so the fetch order decides the
     * groups. Example: appuids a, a, b, a give the uploads [a,a], [b] and [a]. The first row's
     * appuid seeds previousAppUid.
     */
    public void groupAndUpload(ArrayList<ContentValues> contentValuesArrayList, boolean shouldUpload) {
        ArrayList<ContentValues> groupList = new ArrayList<>();

        String previousAppUid = null;

        for (int i = 0; i < contentValuesArrayList.size(); i++) {
            try {
                ContentValues values = contentValuesArrayList.get(i);

                if (previousAppUid == null)
                    previousAppUid = contentValuesArrayList.get(i).get("appuid").toString();

                String appUid = values.getAsString("appuid");
                if (previousAppUid.equals(appUid)) {
                    groupList.add(contentValuesArrayList.get(i));
                } else {
                    uploadUserInfoValues(groupList, previousAppUid, shouldUpload);
                    groupList = new ArrayList<>();
                    groupList.add(contentValuesArrayList.get(i));
                }
                previousAppUid = appUid;
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }

        // Flushes the last group, which the loop never reaches because it uploads only on a change
        // of appuid.
        if (groupList.size() > 0) {
            try {
                uploadUserInfoValues(groupList, previousAppUid, shouldUpload);
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }
    }

    /**
     * Each entry except attributionSource becomes a group 5 row keyed "<source>_<key>" before
     * sanitizing. Example: source "ads" and key "campaign" give "ads_campaign". A null source
     * gives "null_campaign". A non-String value fails the cast and only that entry is skipped.
     */
    public void saveAttributes(HashMap<String, Object> hashMap) {
        final String mediaSource;
        try {
            mediaSource = (String) hashMap.get("attributionSource");
            final ArrayList<ContentValues> bulkValues = new ArrayList<>();
            Iterator<Map.Entry<String, Object>> iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                if (key.equals("attributionSource")) {
                    continue;
                }
                try {
                    String modifiedKey = String.format("%1$s_%2$s", mediaSource, key);
                    modifiedKey = DataUtils.sanitizeKey(modifiedKey);
                    String value = (String) entry.getValue();
                    UserInfoField uif =
                            new UserInfoField(getFieldDataType(value), 5, modifiedKey, value,
                                    ClockUtils.now(), 0, QuadaVanCore.getInstance().appUid);

                    bulkValues.add(uif.toContentValues());

                } catch (Exception ignored) {
                }
            }
            // This anonymous callback ignores the query id, so dbCallback's case 5 does not run.
            // The cache is not reset and no success is reported; the saved rows are just fetched
            // and uploaded.
            dbOperations.insertOrUpdateUserInfo(5, bulkValues, new DbCallback() {
                @Override
                public void onResult(ArrayList<ContentValues> cvList, byte qType, int qId) {
                    fetchUserInfo();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Decides whether the cached profile is written to the database. On an appuid change (IS_INIT
     * true) it is always written. Otherwise the cache must be non-empty and core.enabled must be
     * 1, and then it is written only if data_opt is present or dataOpt is 0. Every other
     * outcome clears the cache and reports false.
     */
    public void sendUserInfo(final Bundle userBundle, QuadaVanCore core) {
        try {
            // userInfoCallback takes precedence. The global QuadaVan callback is used only when it
            // is null, so at most one of them is told of each outcome.
            BKUserInfoCallback brandCallback = QuadaVan.getBKInstance().getQuadaVanCallback();
            if (userInfoJson != null) {
                // The flag is read back from the cache, so a cache built before this instance
                // existed still carries its appuid-change state.
                isInit = userInfoJson.getBoolean(initKey);

                if (isInit)
                    storeUserInfo(userInfoJson, 5);
                else if ((userInfoJson.length() > 0) && (core.enabled == 1)) {
                    if (userInfoJson.has("data_opt"))
                        storeUserInfo(userInfoJson, 5);
                    else if (core.dataOpt == 0)
                        storeUserInfo(userInfoJson, 5);
                    else if (core.dataOpt != 0) {
                        resetUserInfoCache();

                        if (userInfoCallback != null) {
                            userInfoCallback.onUserInfoUploaded(false);
                        } else if (brandCallback != null) {
                            brandCallback.onUserInfoUploaded(false);
                        }
                    }
                } else {
                    resetUserInfoCache();

                    if (userInfoCallback != null) {
                        userInfoCallback.onUserInfoUploaded(false);
                    } else if (brandCallback != null) {
                        brandCallback.onUserInfoUploaded(false);
                    }
                }
                // Runs after storeUserInfo has queued its insert. The insert's case 5 reset and
                // the re-authentication both complete asynchronously, in no fixed order.
                if (isInit) {
                    reinitialiseSdk(userBundle);
                    isInit = false;
                }
            } else {
                BKUtilLogger.showErrorLog("bk_test", "there is no data for sending");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Mutates the caller's bundle: it fills a missing application id and owner id from preferences
     * and flags the init as SDK-initiated. When online it re-runs initialiseQuadaVan and fetches
     * only on success; an auth error is logged and nothing is fetched. When offline it fetches at
     * once.
     */
    private void reinitialiseSdk(Bundle userBundle) {
        dbOperations.clearTable("Badges");
        QuadaVanCore.isInboxLoaded = false;
        if (!userBundle.containsKey("bkApplicationID"))
            userBundle.putString("bkApplicationID", PreferenceStore.getInstance(context).getString("bkApplicationID", ""));
        if (!userBundle.containsKey("bkApplicationOwnerID"))
            userBundle.putString("bkApplicationOwnerID", PreferenceStore.getInstance(context).getString("bkApplicationOwnerID", ""));
        userBundle.putBoolean("bkInitHappensDueToSDKOperation", true);
        if (AccountUtil.isNetworkAvailable(context))

            QuadaVan.initialiseQuadaVan(context, userBundle, new BKAuthCallback() {
                @Override
                public void onAuthenticationError(final String error) {
                    BKUtilLogger.showErrorLog("bk_test", "Update appUID Auth quadavan " + error);
                }

                @Override
                public void onAuthenticationSuccess() {
                    if (appUidWasEmpty) {
                        BKUtilLogger.showErrorLog("bk_test", "Appuid is empty");
                        appUidWasEmpty = false;
                    }

                    BKUtilLogger.showErrorLog("bk_test", "Update appUID Auth quadavan success");

                    // The request setup is refreshed before fetching, so the upload triggered by
                    // fetchUserInfo runs after the new authentication.
                    ApiRequestSetup.refresh();
                    fetchUserInfo();
                }
            });
        else {
            if (appUidWasEmpty) {
                BKUtilLogger.showErrorLog("bk_test", "Appuid is empty");
                appUidWasEmpty = false;
            }
            fetchUserInfo();
        }
    }

    /**
     * Scalars become group 0 rows. The nested objects become rows in groups 2 (external_ids), 3
     * (others), 4 (dateOfBirth) and 1 (location). The "has" flags make sure each nested object is
     * emitted once, even though this block runs for every JSONObject-valued key. All rows get the
     * current time, status 0 and the current appUid.
     */
    private void storeUserInfo(JSONObject userInfoJson, int queryId) throws JSONException {
        ArrayList<ContentValues> values = new ArrayList<>();

        Iterator<String> iter = userInfoJson.keys();

        boolean hasExternalId = false, hasOthers = false, hasDateOfBirth = false, hasLocation = false;
        boolean hasGCM = false, hasBaidu = false;

        while (iter.hasNext()) {
            String key = iter.next();

            if (userInfoJson.get(key) instanceof JSONObject) {
                if (userInfoJson.has("external_ids")) {
                    JSONObject externalId = userInfoJson.getJSONObject("external_ids");
                    if (externalId.length() > 0 && !hasExternalId) {
                        // addCategoryValues skips the gcm and baidu keys. Their inner objects are
                        // flattened separately into the same group, giving rows such as token,
                        // tokenBaidu and time.
                        addCategoryValues(externalId, 2, values);

                        if (externalId.has("gcm") && !hasGCM) {
                            JSONObject gcmId = externalId.getJSONObject("gcm");
                            addCategoryValues(gcmId, 2, values);
                            hasGCM = true;
                        }

                        if (externalId.has("baidu") && !hasBaidu) {
                            JSONObject baiduId = externalId.getJSONObject("baidu");
                            addCategoryValues(baiduId, 2, values);
                            hasBaidu = true;
                        }
                        hasExternalId = true;
                    }
                }

                if (userInfoJson.has("others") && !hasOthers) {
                    JSONObject others = userInfoJson.getJSONObject("others");
                    if (others.length() > 0) {
                        addCategoryValues(others, 3, values);
                        hasOthers = true;
                    }
                }

                if (userInfoJson.has("dateOfBirth") && !hasDateOfBirth) {
                    JSONObject dateOfBirth = userInfoJson.getJSONObject("dateOfBirth");
                    if (dateOfBirth.length() > 0) {
                        addCategoryValues(dateOfBirth, 4, values);
                        hasDateOfBirth = true;
                    }
                }

                if (userInfoJson.has("location") && !hasLocation) {
                    JSONObject location = userInfoJson.getJSONObject("location");
                    if (location.length() > 0) {
                        addCategoryValues(location, 1, values);
                        BKUtilLogger.showDebugLog("bk_test", "location content values:" + values);
                        hasLocation = true;
                    }
                }
            } else {
                Object val = userInfoJson.get(key);
                // Empty strings and the text "null" are not stored. So a field cleared by the
                // caller leaves its earlier database row untouched.
                if (val.equals("") || val.equals("null")) continue;
                Long cuurentTime = ClockUtils.now();

                if(key.equalsIgnoreCase("firstname")) {
                    BKUtilLogger.showErrorLog("bk_test", "name time : " + cuurentTime);
                }
                values.add(new UserInfoField(getFieldDataType(val), 0, key, val
                        , cuurentTime, 0, QuadaVanCore.getInstance()
                        .appUid).toContentValues());
            }
        }
        BKUtilLogger.showErrorLog("bk_test", "profile issue in empty in category : " + values );
        // The query id selects the dbCallback case. Case 5, for the profile cache, reports success,
        // clears the caches, then fetches and uploads pending rows.
        dbOperations.insertOrUpdateUserInfo(queryId, values, dbCallback);
    }

    /**
     * Every row gets the current time and the current appUid, whatever appUid the caller's data
     * refers to.
     */
    private void addCategoryValues(JSONObject object, int group,
                                   List<ContentValues> values) throws JSONException {
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals("gcm") || key.equals("baidu")) continue;
            Object val = object.get(key);
            // appuid bypasses the empty and "null" filter below, so an empty appuid string still
            // produces a row.
            if (key.equals("appuid")) {
                if (val != null) {
                    values.add(new UserInfoField(getFieldDataType(val), group, key, val
                            , ClockUtils.now(), 0, QuadaVanCore.getInstance().appUid)
                            .toContentValues());
                }
                continue;
            }
            if (val.equals("") || val.equals("null")) continue;
            values.add(new UserInfoField(getFieldDataType(val), group, key, val
                    , ClockUtils.now(), 0, QuadaVanCore.getInstance().appUid)
                    .toContentValues());
        }
    }

    // 0 integer, 1 string, 2 other, 3 boolean, 4 float/double
    private int getFieldDataType(Object value) {
        if (value != null) {
            if (value instanceof Integer) return 0;
            if (value instanceof String) return 1;
            if (value instanceof Boolean) return 3;
            if (value instanceof Float || value instanceof Double)
                return 4;
        }
        // Long, JSONObject, Locale and null fall through to 2. For example, the Long "time" of a
        // push token is stored as type 2 and later sent as its raw text.
        return 2;
    }

    /**
     * The abbreviation uses the default locale and zone. For example, Europe/Berlin in summer
     * gives "CEST" with timeZoneDaylight 1, and "CET" with 0 in winter.
     */
    private void addTimeZoneInfo(JSONObject jsonObject) throws JSONException {
        final DateFormat format = new SimpleDateFormat("z");
        final TimeZone current = TimeZone.getDefault();
        final Date date = new Date();
        jsonObject.put("timeZone", current.getID());
        jsonObject.put("timeZoneAbbreviation", format.format(date));
        jsonObject.put("timeZoneDaylight", current.inDaylightTime(date) ? 1 : 0);
    }

    /**
     * One upload-time ContentValues is applied to every uploaded field key. The countdown counts
     * callbacks, not successes. After the last one it reloads the current appUid with query
     * 121212. Example: 3 fields means the third callback triggers the reload. An empty list issues
     * no updates, so the reload never happens.
     */
    private void markFieldsUpdated(String appUid, ArrayList<ContentValues> values) {
        ContentValues cv = new UserInfoField(ClockUtils.now()).toUploadTimeValues();
        int valuesCount = values.size();
        DbCallback countdownCallback = new DbCallback() {
            private int currentCount = valuesCount;

            @Override
            public void onResult(ArrayList<ContentValues> cvList, byte qType, int qId) {
                currentCount--;
                if (currentCount <= 0)
                    loadLocaleForAppUid(QuadaVanCore.getInstance().appUid);
            }
        };
        for (ContentValues value : values) {
            String userInfoKey = value.getAsString("fieldKey");
            dbOperations.updateUserInfoField(userInfoKey, appUid, -1, cv, countdownCallback);
        }
    }


    /**
     * Query id 12121214 reads the deleteUserState column of the rows for this appuid.
     */
    void updateUserDeleteState(String queriedAppUid) {
        dbOperations.fetchDeleteUserState(queriedAppUid, 12121214, dbCallback);
    }

    public void refreshUserInfo() {
        fetchUserInfo();
    }

    /**
     * Checks the network before sending. Offline, or when the server reports failure, the rows are
     * not marked with an upload time. Exceptions from the request setup are only printed.
     */
    private void uploadUserInfo(final String userInfo,
                                final String appUid,
                                final ArrayList<ContentValues> contentValuesArrayList) {
        BKUtilLogger.showDebugLog("bk_test", "UserInfo json ==" + userInfo + "  appUid:" + appUid);
        if (AccountUtil.isNetworkAvailable(context)) {
            try {
                ApiRequestSetup.uploadUserInfo(userInfo, appUid, context, contentValuesArrayList, new ApiRequestSetup.UploadCallback() {
                    @Override
                    public void onComplete(boolean shouldClean, ArrayList<ContentValues> values, String errorMsg) {
                        // shouldClean marks the returned rows as uploaded. Otherwise only the
                        // server's message is logged.
                        if (shouldClean)
                            updateFieldStates(appUid, values);
                        else {
                            BKUtilLogger.showErrorLog("bk_test", "user info error msg==" + errorMsg);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            BKUtilLogger.showErrorLog("bk_test", "server upload failed - no n/w");
    }

    /**
     * Query id 121212 restores core.appUid from the database and then loads its locale and delete
     * state.
     */
    void loadAppUid() {
        dbOperations.fetchAppUid(121212, dbCallback);
    }

    /**
     * Sends one state request per call, but only when the network is available. Offline, the state
     * is only logged.
     */
    private void updateUserInfoState(String queriedAppUid, int deleteUserState) {
        BKUtilLogger.showDebugLog("bk_test", "UserInfostate ==" + deleteUserState + "  ,appUid:" + queriedAppUid);
        if (AccountUtil.isNetworkAvailable(context)) {
            try {
                UserInfoStateRequest.send(queriedAppUid, deleteUserState, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            BKUtilLogger.showErrorLog("bk_test", "server upload failed - no n/w while updating user info state");
    }

    /**
     * Despite its purpose, this fetches the appUid's user info rows with id 121212. The result is
     * therefore handled as an appuid and locale restore, not as an upload.
     */
    private void loadLocaleForAppUid(String appUid) {
        dbOperations.fetchUserInfoByAppUid(appUid, 121212, dbCallback);
    }

    /**
     * Builds one JSON array per appuid group. Push-token rows in group 2 are regrouped into gcm
     * and baidu objects, and the shared "time" row goes into both. Each object keeps the latest
     * updatedTime among its rows. All other rows become {k, ft, v, t} entries.
     */
    private void uploadUserInfoValues(ArrayList<ContentValues> contentValuesArrayList,
                                      String appUid, boolean shouldUpload)
            throws JSONException {
        JSONArray userInfoJsonArray = new JSONArray();
        JSONObject gcmJson = new JSONObject();
        JSONObject baiduJson = new JSONObject();
        long gcmMaxTs = 0;
        long baiduMaxTs = 0;

        for (int i = 0; i < contentValuesArrayList.size(); i++) {
            ContentValues value = contentValuesArrayList.get(i);

            int fieldGroup = value.getAsInteger("fieldType");
            String fieldKey = value.getAsString("fieldKey");
            int fieldDataType = value.getAsInteger("fieldDataType");
            String fieldValue = value.getAsString("fieldValue");
            Long updatedTime = value.getAsLong("updatedTime");

            // As a side effect, a stored data_opt row overwrites core.dataOpt, which
            // sendUserInfo reads on the next call.
            if (fieldKey.equalsIgnoreCase("data_opt")) {
                try {
                    QuadaVanCore.getInstance().dataOpt =
                            Integer.parseInt(fieldValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (fieldGroup == 2 && (fieldKey.equals("time")
                    || fieldKey.equals("token") || fieldKey.equals("tokenBaidu"))) {
                if (fieldKey.equals("token")) {
                    putTypedValue(gcmJson, fieldKey, fieldValue, fieldDataType);
                    if (updatedTime > gcmMaxTs) {
                        gcmMaxTs = updatedTime;
                    }
                } else if (fieldKey.equals("tokenBaidu")) {
                    putTypedValue(baiduJson, "token", fieldValue, fieldDataType);
                    if (updatedTime > baiduMaxTs) {
                        baiduMaxTs = updatedTime;
                    }
                } else {
                    putTypedValue(gcmJson, fieldKey, fieldValue, fieldDataType);
                    if (updatedTime > gcmMaxTs) {
                        gcmMaxTs = updatedTime;
                    }
                    putTypedValue(baiduJson, fieldKey, fieldValue, fieldDataType);
                    if (updatedTime > baiduMaxTs) {
                        baiduMaxTs = updatedTime;
                    }
                }

            } else {
                // The appuid field is sent as the group's appuid rather than the stored value.
                if (fieldKey.equalsIgnoreCase("appuid"))
                    fieldValue = appUid;

                userInfoJsonArray.put(buildUserInfoJson(fieldKey, fieldValue, fieldDataType, fieldGroup,
                        updatedTime));
            }
        }

        // Emitted only when both token and time are present. Example: rows token and time give
        // {"k":"token","ft":2,"v":{"gcm":{token,time}},"t":gcmMaxTs}. A baidu object holding only
        // time has one key and is dropped.
        if (gcmJson.length() == 2) {
            JSONObject externalIDSJson = new JSONObject();
            externalIDSJson.put("gcm", gcmJson);
            JSONObject gcmUserInfoJson = buildUserInfoJson("token", externalIDSJson, 1,
                    2, gcmMaxTs);
            userInfoJsonArray.put(gcmUserInfoJson);
        }

        if (baiduJson.length() == 2) {
            JSONObject externalIDSJson = new JSONObject();
            externalIDSJson.put("baidu", baiduJson);
            JSONObject baiduUserInfoJson = buildUserInfoJson("baidu", externalIDSJson, 1,
                    2, baiduMaxTs);
            userInfoJsonArray.put(baiduUserInfoJson);
        }

        // Uploaded only for the id 2 path. The journey manager is notified for both paths whenever
        // the array is non-empty.
        if (userInfoJsonArray.length() > 0) {
            if (shouldUpload)
                uploadUserInfo(userInfoJsonArray.toString(), appUid, contentValuesArrayList);
            if (QuadaVanCore.getInstance().journeyManager != null) {
                QuadaVanCore.getInstance().journeyManager.onUserInfoChanged(userInfoJsonArray.toString());
            }

        }

    }

    /**
     * Type 0 is parsed as int and type 4 as double. Type 3 sends 1 only for text that
     * Boolean.valueOf reads as true, so "true" gives 1 and "1" gives 0. Type 1 tries AES-GCM
     * decryption with a key joined from three provider parts. On failure or an empty result the
     * stored text is sent unchanged; otherwise the trimmed plaintext is sent.
     */
    private JSONObject buildUserInfoJson(String key, Object value, int fieldDataType, int fieldGroup,
                                         long timeStamp) throws JSONException {
        if(key.equalsIgnoreCase("firstname")) {
            BKUtilLogger.showErrorLog("bk_test", "firstname " + value + ",updatedTime :" + timeStamp );
        }
        JSONObject obj = new JSONObject();
        obj.put("k", key);
        obj.put("ft", fieldGroup);

        if (fieldDataType == 0)
            obj.put("v", Integer.parseInt(value.toString()));
        else if (fieldDataType == 3)
            obj.put("v", Boolean.valueOf(value.toString()) ? 1 : 0);
        else if (fieldDataType == 4) {
            obj.put("v", Double.parseDouble(value.toString()));
        }
        else if(fieldDataType == 1) {
            try {
                ApiCredentials provider = new ApiCredentialsProvider(QuadaVanCore.getContext());
                String secretKey = String.format("%1$s%2$s%3$s", provider.getFirstKeyPart(),
                        provider.getSecondKeyPart(), provider.getThirdKeyPart());
                String decryptedValue = AesGcmCipher.decrypt(value.toString(), secretKey);
                if (!TextUtils.isEmpty(decryptedValue)) {
                    value = decryptedValue.trim();
                }
            } catch (Exception ignore) {
            }
            obj.put("v", value);
        }
        else
            obj.put("v", value);
        obj.put("t", timeStamp);
        return obj;
    }

    private void putTypedValue(JSONObject obj, String key, Object value, int fieldDataType) throws JSONException {
        if (fieldDataType == 0)
            obj.put(key, Integer.parseInt(value.toString()));
        else if (fieldDataType == 3)
            obj.put(key, Boolean.valueOf(value.toString()) ? 1 : 0);
        else if (fieldDataType == 4) {
            obj.put(key, Double.parseDouble(value.toString()));
        }
        obj.put(key, value);
    }

    /**
     * Null and empty strings are both skipped, so an empty external id never replaces an earlier
     * one in the cache.
     */
    private void putIfNotEmpty(JSONObject object, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value))
            object.put(key, value);
    }

    /**
     * The ranges are: age at least 0, gender 0 to 3, day 1 to 31, month 1 to 12, year 1900 to the
     * current calendar year, and maritalStatus 0 to 5. Other keys are unchecked. Example: year
     * 1899 is logged and left out, so any earlier cached year stays.
     */
    private void putValidIntegerField(JSONObject object, String key, Bundle bundle)
            throws JSONException {
        if (bundle.get(key) == null)
            return;
        if (!(bundle.get(key) instanceof Integer))
            return;

        switch (key) {
            case "age":
                if (bundle.getInt("age") >= 0)
                    object.put("age", bundle.getInt("age"));
                else
                    BKUtilLogger.showErrorLog("bk_test", "Not valid for key " + key);
                break;
            case "gender":
                int gender = bundle.getInt("gender");
                if (gender >= 0 && gender <= 3)
                    object.put("gender", gender);
                else
                    BKUtilLogger.showErrorLog("bk_test", "Not valid for key " + key);
                break;
            case "day":
                if (bundle.getInt("day") > 0 && bundle.getInt("day") <= 31) {
                    object.put("day", bundle.getInt("day"));
                } else
                    BKUtilLogger.showErrorLog("bk_test", "Not valid for key " + key);
                break;

            case "year":
                if (bundle.getInt("year") > 1899 && (bundle.getInt("year") <= Calendar.getInstance().get(Calendar.YEAR))) {
                    object.put("year", bundle.getInt("year"));
                } else
                    BKUtilLogger.showErrorLog("bk_test", "Not valid for key " + key);
                break;
            case "month":
                if (bundle.getInt("month") > 0 && bundle.getInt("month") <= 12) {
                    object.put("month", bundle.getInt("month"));
                } else
                    BKUtilLogger.showErrorLog("bk_test", "Not valid for key " + key);
                break;
            case "maritalStatus":
                int maritalStatus = bundle.getInt("maritalStatus");
                if (maritalStatus >= 0 && maritalStatus <= 5)
                    object.put("maritalStatus", maritalStatus);
                else
                    BKUtilLogger.showErrorLog("bk_test", "Not valid for key " + key);
                break;
            default:
                object.put(key, bundle.getInt(key));
                break;
        }

    }

    /**
     * First, middle, last and user names must be at most 64 characters. Email must match
     * Patterns.EMAIL_ADDRESS in full. Other keys are stored as given, empty strings included, and
     * storeUserInfo drops those later.
     */
    private void putValidStringField(JSONObject object, String key, Bundle bundle)
            throws JSONException {

        if (bundle.containsKey(key)) {
            if (bundle.get(key) == null)
                return;
            if (!(bundle.get(key) instanceof String))
                return;

            String value = bundle.getString(key);

            switch (key) {
                case "firstName":
                case "lastName":
                case "middleName":
                case "userName":
                    if (value.length() <= 64)
                        object.put(key, value);
                    else
                        BKUtilLogger.showErrorLog("bk_test", "Not valid for key " + key + ", value :" + value);
                    break;
                case "email":
                    Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(value);
                    if (emailMatcher.matches())
                        object.put(key, value);
                    else
                        BKUtilLogger.showErrorLog("bk_test", "Not valid for key " + key + ", value :" + value);
                    break;
                default:
                    object.put(key, value);
                    break;
            }
        }
    }

    // Handles the results of this manager's database queries, by query id
    private final DbCallback dbCallback = new DbCallback() {
        @Override
        public void onResult(ArrayList<ContentValues> cvList, byte qType, int qId) {
            // Routing depends on the query id alone. qType is not used, and ids without a case are
            // ignored.
            switch (qId) {
                // Follows the location insert: it fetches pending rows and uploads them, without
                // touching the caches or the profile callback.
                case 4:

                    BKUtilLogger.showInfoLog("bk_test", "UserInfo getUpdatedValuesFromDB response insert :");
                    fetchUserInfo();
                    break;
                // Follows the profile-cache insert. It reports success, empties the caches so the
                // next bundle starts fresh, then fetches and uploads.
                case 5: {
                    if (userInfoCallback != null) {
                        userInfoCallback.onUserInfoUploaded(true);
                    } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                        QuadaVan.getBKInstance().getQuadaVanCallback().onUserInfoUploaded(true);
                    }
                    resetUserInfoCache();
                    fetchUserInfo();
                }
                break;
                case 2: {
                    if (cvList != null && (cvList.size() > 0))
                        groupAndUpload(cvList, true);
                    else
                        BKUtilLogger.showErrorLog("bk_test", "fetch failed");
                }
                break;
                // Same grouping as case 2, but with shouldUpload false, so only the journey
                // manager sees the rows.
                case 55: {
                    if (cvList != null && (cvList.size() > 0))
                        groupAndUpload(cvList, false);
                    else
                        BKUtilLogger.showErrorLog("bk_test", "fetch failed");
                }
                break;
                case 12121214: {
                    QuadaVanCore core = QuadaVanCore.getInstance();
                    if (core != null) {
                        int deleteUserState;
                        if (cvList != null) {
                            for (ContentValues values : cvList) {
                                deleteUserState = values.getAsInteger("deleteUserState");
                            }
                        }
                    }
                }
                break;
                // Each deleted-user row sends its own state request, with the network checked per
                // row.
                case 12121414: {
                    if (cvList != null) {
                        int deleteUserState;
                        String deleteUserAppUid;
                        for (ContentValues values : cvList) {
                            deleteUserState = values.getAsInteger("deleteUserState");
                            deleteUserAppUid = values.getAsString("deleteUserAppUid");
                            updateUserInfoState(deleteUserAppUid, deleteUserState);
                        }
                    }
                }
                break;
                case 56565656: {
                    BKUtilLogger.showInfoLog("bk_test", "updated empty appUId with gievn appuid");
                }
                break;
                case 565656: {
                    BKUtilLogger.showInfoLog("bk_test", "create table");
                }
                break;
                case 5656: {
                    BKUtilLogger.showInfoLog("bk_test", "drop table");
                }
                break;
                // The first row with a non-null appuid becomes core.appUid and is saved to
                // preferences. The locale stored for it is then looked up, falling back to the
                // device locale when none is stored. If no row has an appuid, core.appUid is kept
                // but the locale lookup runs with null.
                case 121212: {
                    String queriedAppUid = null;
                    QuadaVanCore core = QuadaVanCore.getInstance();
                    if (core != null && cvList != null) {
                        for (ContentValues values : cvList) {
                            queriedAppUid = values.getAsString("appuid");
                            if (queriedAppUid != null) {
                                break;
                            }
                        }
                        if (queriedAppUid != null) {
                            core.appUid = queriedAppUid;
                            if (context != null) {
                                PreferenceStore.getInstance(context).putString("bkAppUid", QuadaVanCore.getInstance().appUid);
                            }
                        }
                        try {

                            final String appUid = queriedAppUid;
                            DatabaseOperations dbOperations = new DatabaseOperations(context);
                            dbOperations.fetchLocaleCode(appUid, -1, new DbCallback() {
                                @Override
                                public void onResult(ArrayList<ContentValues> cvList, byte qType, int qId) {
                                    try {
                                        String queriedLocaleCode = null;
                                        if (cvList != null && (cvList.size() > 0))
                                            queriedLocaleCode = cvList.get(0).getAsString("localeCode");
                                        if (TextUtils.isEmpty(
                                                queriedLocaleCode)) queriedLocaleCode = context.getResources().getConfiguration().locale.toString();
                                        QuadaVanCore.getInstance().localeCode = queriedLocaleCode;
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        } catch (Exception ignored) {
                        }

                        // Runs right after queuing the locale lookup, without waiting for it. It
                        // queries the delete state for the possibly restored appUid.
                        updateUserDeleteState(core.appUid);
                    }
                }
                break;
                // Copies data_opt from the first row into core.dataOpt, the value that
                // sendUserInfo consults when the cache has no data_opt of its own.
                case 121451214: {
                    QuadaVanCore core = QuadaVanCore.getInstance();
                    if (core != null) {
                        if (cvList != null && (cvList.size() > 0)) {
                            core.dataOpt =
                                    cvList.get(0).getAsInteger("data_opt");
                        }
                    }
                }
                break;
            }
        }
    };
}
