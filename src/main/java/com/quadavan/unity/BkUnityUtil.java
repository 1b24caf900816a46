package com.quadavan.unity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKBadgeAccessListener;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanCallback;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.rewards.BKRewardsResponseListener;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.core.util.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for providing API access to Unity Wrapper
 */
public class BkUnityUtil {

    /**
     * Holds the listener passed to startQuadaVanEngine; it is public and static, so it
     * outlives any single call.
     */
    public static BkUnityInitListener bkUnityAuthCallback;

    /**
     * Hands the SDK's init result to bkUnityAuthCallback, read when the result arrives.
     */
    static final BKAuthCallback initCallback = new BKAuthCallback() {
        @Override
        public void onAuthenticationSuccess() {
            if (bkUnityAuthCallback != null) {
                bkUnityAuthCallback.onAuthenticationSuccess();
            }
        }

        @Override
        public void onAuthenticationError(String errorMessage) {
            if (bkUnityAuthCallback != null) {
                bkUnityAuthCallback.onAuthenticationError(errorMessage);
            }
        }
    };

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final BkUnityUtil instance = new BkUnityUtil();
    private BkUnityPushListener pushListener;

    private BkUnityUtil() {

    }

    public static BkUnityUtil getInstance() {
        return instance;
    }

    /**
     * Interface to listen to activity lifecycle events.
     */
    public interface BkUnityActivityListener {
        /**
         * Callback when the activity has finished appearing on screen.
         *
         * @param activityType Type of the activity that is appeared.
         */
        void onBkActivityDidAppear(String activityType);

        /**
         * Callback when the activity has finished dismissing from screen.
         *
         * @param activityType Type of the activity that is dismissed.
         */
        void onBkActivityDidDismiss(String activityType);

        /**
         * Receives a JSON object of the action's parameters, with "activityType" added as the
         * numeric type value in string form.
         */
        void onBkActivityPrformedAction(String javaScriptObjectNotation);

        /**
         * Receives the skipped activity's type as the string form of its numeric value.
         */
        void onBkActivityDidSkipped(String activityType);
    }

    /**
     * Dispatch callback to communicate success of event dispatch
     */
    public interface BkUnityDispatchCallback {

        /**
         * Returns the status of event dispatch to the dispatch call invoker.
         *
         * @param isDispatchSuccess true - if dispatch is successful , false - otherwise.
         */
        void onDispatchComplete(boolean isDispatchSuccess);
    }

    /**
     * Reward response callback object.
     */
    public interface BkUnityRewardDispatchCallback {

        /**
         * Reward response string
         *
         * @param response Sends reward response to response consumer
         */
        void rewardsResponse(String response);

        /**
         * Error details if Reward response fails
         *
         * @param error error response in string
         */
        void onErrorReceived(String error);
    }

    /**
     * Interface to listen to quadavan init callbacks.
     */
    public interface BkUnityInitListener {

        /**
         * Callback when QuadaVan initialization is successful.
         */
        void onAuthenticationSuccess();

        /**
         * Callback when QuadaVan initialization has error.
         * @param errorDescription description of the error
         */
        void onAuthenticationError(String errorDescription);
    }

    /**
     * Interface to get the callback on global QuadaVan callbacks
     */
    public interface BKCallbackListener {
        /**
         * Callback for successful engine authentication.
         */
        void onAuthenticationSuccess();

        /**
         * Callback for unsuccessful engine authentication.
         *
         * @param authError message string of the authentication
         */
        void onAuthenticationError(String authError);

        /**
         * Called with the JSON payload of an action performed in an activity.
         */
        void onBkActivityPrformedAction(String action);

        /**
         * Called with the activity type name when an activity appears.
         */
        void onBkActivityDidAppear(String action);

        /**
         * Called with the activity type name when an activity is dismissed.
         */
        void onBkActivityDidDismiss(String action);

        /**
         * Called when QuadaVan has loaded the campaign details.
         */
        void quadavanCampaignDetailsLoaded();

        /**
         * Will be called when QuadaVan reports an activity error.
         *
         * @param errorCode Integer code used to identify the type of error.
         */
        void onActivityError(int errorCode);

        void onInboxReceived(String inbox);

        /**
         * Receives the engine's userStateCompletion flag as given.
         */
        void userStateCompletion(boolean isCompleted);

        /**
         * Receives the engine's isFailure flag as given.
         */
        void onUserInfoUploaded(boolean isFailure);
    }

    /**
     * Callback to get the call on push notification action.
     */
    public interface BkUnityPushListener {
        /**
         * Information regarding the push notification action.
         *
         * @param action action name
         * @param info   information payload
         */
        void onBkPushAction(String action, String info);
    }

    /**
     * Receives the inbox messages.
     */
    public interface BkUnityInboxCallback {
        /**
         * Called with the inbox messages.
         *
         * @param inboxMessages inbox messages as a JSON string
         */
        void onInboxReceived(String inboxMessages);
    }

    public void setApplicationPlatform() {

    }

    /**
     * Stores initListener in the static field on every call, so the most recent listener replaces
     * any earlier one. Location permissions are collected only when the "location" flag in the
     * config is true; optBoolean gives false when that flag is absent. BkPermissionFragment then
     * asks for them and starts the SDK from the app's config asset.
     */
    public void startQuadaVanEngine(Activity currentActivity, BkUnityInitListener initListener) {
        BkUnityUtil.bkUnityAuthCallback = initListener;
        String[] deniedPermissions = getAllDeniedPermissions(currentActivity);
        Set<String> permissions = new HashSet<>();
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            JSONObject upshotConfigObject = QuadaVanCore.readUpshotConfig(currentActivity);
            BKUtilLogger.devV(" upshotconfig location:" + upshotConfigObject.optBoolean("location"));
            if (upshotConfigObject.optBoolean("location")) {
                // Matches by substring, so every denied permission whose name contains "LOCATION"
                // is collected, for example ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION.
                for (String permission : deniedPermissions)
                    if (permission.contains("LOCATION")) {
                        permissions.add(permission);
                    }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        }
        Bundle arguments = new Bundle();
        arguments.putStringArray("permissions", permissions.toArray(new String[0]));
        BkPermissionFragment permissionFragment = new BkPermissionFragment();
        permissionFragment.setArguments(arguments);
        currentActivity.getFragmentManager().beginTransaction().add(permissionFragment, "BkPermissionFragment").commit();
    }

    /**
     * Returns the permissions declared in the manifest that are not currently granted, in no
     * defined order. The result is an empty array when none are declared or when the package
     * lookup throws.
     */
    public static String[] getAllDeniedPermissions(Context context) {
        final Set<String> permissions = new HashSet<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (null != requestedPermissions) {
                for (final String permission : requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(permission);
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Sends PushDetails to BK engine
     *
     * @param context         Activity context
     * @param pushDetailsJSON Push information JSON.
     * @param pushCallback    To add to completion block on push information response.
     *                        <p>
     *                        Add completion block on push when it is successfully sent to BK
     */
    public static void sendPushDetails(Context context, String pushDetailsJSON, BKPushCompletionBlock pushCallback) {
        // Expects JSON shaped like {"pushPayload":{...},"userInfo":{...},"tag":"..."}. The
        // top-level keys of both objects are copied into flat maps, while nested values stay as
        // org.json objects. A missing "tag" becomes "" through optString; a missing object ends
        // the parse, and the engine then refuses the details.
        Map<String, Object> pushDetails = new HashMap<>();
        try {
            JSONObject pushJSONObject = new JSONObject(pushDetailsJSON);
            JSONObject pushPayloadJSONObject = pushJSONObject.getJSONObject("pushPayload");
            Map<String, Object> pushPayload = new HashMap<>();
            Iterator<String> pushPayloadKeys = pushPayloadJSONObject.keys();
            while (pushPayloadKeys.hasNext()) {
                String key = pushPayloadKeys.next();
                Object value = pushPayloadJSONObject.get(key);
                pushPayload.put(key, value);
            }
            pushDetails.put("pushPayload", pushPayload);

            JSONObject userInfoJSONObject = pushJSONObject.getJSONObject("userInfo");
            Map<String, Object> userInfo = new HashMap<>();
            Iterator<String> userInfoKeys = userInfoJSONObject.keys();
            while (userInfoKeys.hasNext()) {
                String key = userInfoKeys.next();
                Object value = userInfoJSONObject.get(key);
                userInfo.put(key, value);
            }
            pushDetails.put("userInfo", userInfo);

            pushDetails.put("tag", pushJSONObject.optString("tag"));
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // Runs whether or not parsing succeeded, so the engine always receives the call and the
        // callback.
        QuadaVan.getBKInstance().sendPushDetails(context, pushDetails, pushCallback);
    }

    /**
     * Gets the SDK API version.
     *
     * @return SDK API version
     */
    public String getSDKVersion() {
        return QuadaVan.getBKInstance().getSdkVersion();
    }

    /**
     * Initialise QuadaVan plugin during application launch to start QuadaVan engine.
     *
     * @param context Activity initializing the engine.
     */
    public void startQuadaVanEngineWithOptions(Activity context, String initPayloadJSON) {
        // Each payload key passes through toBundle: "BKFetchLocation": true becomes the boolean
        // bkFetchLocation, "BKApplicationID": "a1" the string bkApplicationID.
        BKUtilLogger.devV("startQuadaVanEngineWithOptions initPayload :" + initPayloadJSON);
        try {
            JSONObject initPayloadJSONObject = new JSONObject(initPayloadJSON);
            Bundle initPayload = toBundle(initPayloadJSONObject);
            BKUtilLogger.devV("startQuadaVanEngineWithOptions data :" + initPayload);
            QuadaVan.getBKInstance();
            // The application context is passed, so the engine does not hold on to the calling
            // Activity.
            QuadaVan.initialiseQuadaVan(context.getApplicationContext(), initPayload, initCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Booleans stay booleans; every other value is stored as a string through optString. A number
     * 5 becomes "5", and a nested object becomes its JSON text. Only the four listed keys are renamed,
     * and only their first two letters change case, for example "BKApplicationID" becomes
     * "bkApplicationID". If both spellings are present, whichever the iterator reaches last
     * overwrites the other in the Bundle.
     */
    private static Bundle toBundle(JSONObject pushPayloadJSONObject) {
        Bundle pushPayload = new Bundle();
        Iterator<String> pushPayloadKeys = pushPayloadJSONObject.keys();
        while (pushPayloadKeys.hasNext()) {
            String key = pushPayloadKeys.next();
            String value = pushPayloadJSONObject.optString(key);
            Object flag = pushPayloadJSONObject.opt(key);
            if (key.equals("BKApplicationID")) {
                key = "bkApplicationID";
            } else if (key.equals("BKApplicationOwnerID")) {
                key = "bkApplicationOwnerID";
            } else if (key.equals("BKExceptionHandler")) {
                key = "bkExceptionHandler";
            } else if (key.equals("BKFetchLocation")) {
                key = "bkFetchLocation";
            }
            if (flag instanceof Boolean) {
                pushPayload.putBoolean(key, (Boolean) flag);
                continue;
            }
            pushPayload.putString(key, value);
        }
        return pushPayload;
    }

    /**
     * API to handle push notification.
     *
     * @param context     Activity context.
     * @param bkPushExtra BK information payload from push notification.
     */
    public void handlePushNotification(Context context, String bkPushExtra) {
        try {
            JSONObject pushPayloadJSONObject = new JSONObject(bkPushExtra);
            Bundle pushPayload = toBundle(pushPayloadJSONObject);
            QuadaVan.getBKInstance().handlePushNotification(context, pushPayload);
        } catch (JSONException je) {
            Bundle pushPayload = new Bundle();
            pushPayload.putString("bk", bkPushExtra);
            QuadaVan.getBKInstance().handlePushNotification(context, pushPayload);
        }
    }

    /**
     * API to build enhanced push notification using the BK information payload.
     *
     * @param context      Context of the application.
     * @param pushPayload  JSON data containing BK information payload from the push notification.
     * @param enableCancel Set to true  if this notification can be cancelled programmatically.
     */
    public static void buildEnhancedPushNotification(Context context, String pushPayload, boolean enableCancel) {
        // On malformed JSON no notification is built and only the stack trace is printed.
        try {
            JSONObject pushPayloadJSONObject = new JSONObject(pushPayload);
            Bundle pushPayloadBundle = toBundle(pushPayloadJSONObject);
            QuadaVan.getBKInstance().buildEnhancedPushNotification(context, pushPayloadBundle, enableCancel);
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * dispatchCallback must not be null; the adapter calls it without a check.
     */
    public void dispatchNow(Context context, boolean commit, BkUnityDispatchCallback dispatchCallback) {
        QuadaVan.getBKInstance().dispatchNow(context, commit, new DispatchCallbackAdapter(dispatchCallback));
    }

    private static class DispatchCallbackAdapter implements BKDispatchCallback {

        private final BkUnityDispatchCallback dispatchCallback;

        public DispatchCallbackAdapter(BkUnityDispatchCallback dispatchCallback) {
            this.dispatchCallback = dispatchCallback;
        }

        @Override
        public void onDispatchComplete(boolean isDispatchSuccess) {
            dispatchCallback.onDispatchComplete(isDispatchSuccess);
        }
    }

    /**
     * Gets the value of userId being used by QuadaVan engine.
     *
     * @param context Activity context.
     * @return Value of user ID being used by the QuadaVan engine.
     */

    public String getUpshotUserID(Context context) {
        return QuadaVan.getBKInstance().getUserId(context);
    }

    /**
     * @return Returns user info passed by client.
     */
    public String getUserInfo() {
        // Values the JSON library rejects, such as a NaN or infinite Double, skip only that key
        // and leave the rest in place.
        Map<String, Object> userInfo = QuadaVan.getBKInstance().getUserDetails(null);
        JSONObject userInfoJSONObject = new JSONObject();
        for (String key : userInfo.keySet()) {
            try {
                userInfoJSONObject.put(key, JSONObject.wrap(userInfo.get(key)));
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        return userInfoJSONObject.toString();
    }

    /**
     * Sets the user info from a JSON string. Known keys are mapped to the engine's keys,
     * all other keys are sent under "others". If both "lat" and "lng" are present,
     * the location is set as well.
     *
     * @param userInfoJSON   JSON string containing the user info values.
     * @param userInfoBlocks callback for the user info result.
     */
    public void setUserInfo(String userInfoJSON, BKUserInfoCallback userInfoBlocks) {
        // Maps Unity key names to engine key names. Most are identical, but a few are renamed, for
        // example "appuID" to "appuid", "facebookID" to "facebook" and "token" to "gcm". A key
        // missing from this map goes into "others". For example,
        // {"firstName":"A","age":30,"lat":12.5,"lng":77.6,"team":"x"} gives firstName as a string,
        // age as an int, others = {lat, lng, team}, and a location of (12.5, 77.6).
        Map<String, String> userInfoKeyMapping = new HashMap<>();
        userInfoKeyMapping.put("lastName", "lastName");
        userInfoKeyMapping.put("middleName", "middleName");
        userInfoKeyMapping.put("firstName", "firstName");
        userInfoKeyMapping.put("language", "language");
        userInfoKeyMapping.put("occupation", "occupation");
        userInfoKeyMapping.put("qualification", "qualification");
        userInfoKeyMapping.put("phone", "phone");
        userInfoKeyMapping.put("localeCode", "localeCode");
        userInfoKeyMapping.put("userName", "userName");
        userInfoKeyMapping.put("email", "email");

        userInfoKeyMapping.put("appuID", "appuid");
        userInfoKeyMapping.put("facebookID", "facebook");
        userInfoKeyMapping.put("twitterID", "twitter");
        userInfoKeyMapping.put("foursquareID", "foursquare");
        userInfoKeyMapping.put("linkedinID", "linkedin");
        userInfoKeyMapping.put("googleplusID", "googleplus");
        userInfoKeyMapping.put("enterpriseUID", "enterpriseuid");
        userInfoKeyMapping.put("advertisingID", "advertisingid");
        userInfoKeyMapping.put("instagramID", "instagramID");
        userInfoKeyMapping.put("pinterest", "pinterest");
        userInfoKeyMapping.put("token", "gcm");

        userInfoKeyMapping.put("gender", "gender");
        userInfoKeyMapping.put("maritalStatus", "maritalStatus");
        userInfoKeyMapping.put("year", "year");
        userInfoKeyMapping.put("month", "month");
        userInfoKeyMapping.put("day", "day");
        userInfoKeyMapping.put("age", "age");

        userInfoKeyMapping.put("email_opt", "email_opt");
        userInfoKeyMapping.put("push_opt", "push_opt");
        userInfoKeyMapping.put("sms_opt", "sms_opt");
        userInfoKeyMapping.put("data_opt", "data_opt");
        userInfoKeyMapping.put("ip_opt", "ip_opt");

        try {
            JSONObject userInfoJSONObject = new JSONObject(userInfoJSON);
            JSONObject othersJSONObject = new JSONObject();
            Bundle userInfoBundle = new Bundle();

            Iterator<String> iterator = userInfoJSONObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = userInfoJSONObject.get(key);
                if (userInfoKeyMapping.containsKey(key)) {
                    String mappedKey = userInfoKeyMapping.get(key);
                    // The JSON parser yields Integer only for whole numbers that fit in an int. A
                    // larger whole number such as 3000000000 is a Long and falls to the string
                    // branch, and so does a boolean, which is stored as "true" or "false".
                    if (value instanceof Integer) {
                        int data = userInfoJSONObject.optInt(key);
                        userInfoBundle.putInt(mappedKey, data);
                    } else if (value instanceof Float || value instanceof Double) {
                        float data;
                        // Doubles are narrowed to float, which keeps about 7 significant digits,
                        // so 12.345678901 is stored as about 12.345679.
                        data = (float) userInfoJSONObject.optDouble(key);
                        userInfoBundle.putFloat(mappedKey, data);
                    } else {
                        String data = userInfoJSONObject.optString(key);
                        userInfoBundle.putString(mappedKey, data);

                    }
                } else {
                    othersJSONObject.put(key, value);
                }
            }

            // "others" is added only when at least one key is unmapped, so the engine never
            // receives an empty "others" map.
            if (othersJSONObject.length() != 0) {
                userInfoBundle.putSerializable("others", JsonUtils.toMap(othersJSONObject));
            }
            // The user info is sent before the location. "lat" and "lng" have no mapping, so they
            // also travel inside "others".
            QuadaVan.getBKInstance().setUserInfoBundle(userInfoBundle, userInfoBlocks);

            // Both keys must be present. optDouble returns NaN for a value that is not numeric,
            // and that NaN is passed on as it stands.
            if (userInfoJSONObject.has("lat") && userInfoJSONObject.has("lng")) {
                double lat = userInfoJSONObject.optDouble("lat");
                double lng = userInfoJSONObject.optDouble("lng");
                QuadaVan.getBKInstance().setLocation(lat, lng);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public void terminate(Context context) {
        QuadaVan.getBKInstance().terminate(context);
    }

    /**
     * Function to close the event and save the session usage time for the event.
     *
     * @param eventName - event to close
     * @param eventJson - String Format containing Event Custom key-Value pairs
     */
    public void closeEvent(final String eventName, final String eventJson) {
        // On malformed JSON the event is not closed.
        try {
            JSONObject jsObj = new JSONObject(eventJson);
            HashMap<String, Object> jsonValuesMap = JsonUtils.toMap(jsObj);
            QuadaVan.getBKInstance().closeEvent(eventName, jsonValuesMap);
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil", "BK create event, invalid payload.", e);
        }
    }

    /**
     * Converts a map for Unity. Booleans become 1 or 0, null becomes JSONObject.NULL, and arrays,
     * maps and lists are stored as JSON text, not as nested JSON. For example,
     * {"ok":true,"tags":["a","b"]} becomes {"ok":1,"tags":"[\"a\",\"b\"]"}. Any other object type
     * is dropped with an error log.
     */
    private static JSONObject toJsonObject(HashMap<String, Object> userInfo) {
        JSONObject userInfoJSONObject = new JSONObject();
        for (String key : userInfo.keySet()) {
            Object value = userInfo.get(key);
            try {
                if (value == null) {
                    userInfoJSONObject.put(key, JSONObject.NULL);
                } else if (value instanceof Number) {
                    userInfoJSONObject.put(key, value);
                } else if (value instanceof String) {
                    userInfoJSONObject.put(key, value);
                } else if (value instanceof Boolean) {
                    boolean data = (Boolean) value;
                    userInfoJSONObject.put(key, data ? 1 : 0);
                } else {
                    if(value.getClass().isArray() || value instanceof Map || value instanceof List) {
                        Object json = JSONObject.wrap(value);
                        if (json instanceof JSONArray || json instanceof JSONObject) {
                            userInfoJSONObject.put(key, json.toString());
                        } else {
                            BKUtilLogger.showErrorLog("bk", "User Info - invalid value for '" + key + "', please refer documentation");
                        }
                    } else {
                        BKUtilLogger.showErrorLog("bk", "User Info - Invalid object for '" + key + "', please refer documentation");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userInfoJSONObject;
    }

    /**
     * Creates an event with custom key-value pairs.
     *
     * @param eventJSON key-Value pair for the event
     * @param eventName Event Name
     * @param iskeepOpen boolean to keep the event is open or close
     * @return gets the event key to close the event.
     */
    public String createEvent(final String eventJSON, final String eventName, final boolean iskeepOpen) {
        // Returns null on malformed JSON; otherwise it returns whatever key the engine gives back
        // for the event.
        String eventPath = null;
        try {
            JSONObject jsonObject = new JSONObject(eventJSON);
            HashMap<String, Object> jsonValuesMap = JsonUtils.toMap(jsonObject);
            eventPath = QuadaVan.getBKInstance().createEvent(eventName, jsonValuesMap, iskeepOpen);
            return eventPath;
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil", "BK create event, invalid payload.", e);
            return eventPath;
        }
    }

    /**
     * Blocks the calling thread until the getBadges listener fires, so it must not be called on
     * the thread that delivers that callback, or it never returns. The result always has the shape
     * {"active_list":[...],"inactive_list":[...]}, with empty arrays when no badges come back.
     */
    public String getAchievements() {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final JSONObject achivedBadgesJSONObj = new JSONObject();
        final JSONArray activeBadgesJSONArray = new JSONArray();
        final JSONArray inActiveBadgesJSONArray = new JSONArray();
        try {
            // The arrays are placed in the object before they are filled; the object keeps the
            // same array instances, so badges added later in the listener still appear in the
            // returned string.
            achivedBadgesJSONObj.put("active_list", activeBadgesJSONArray);
            achivedBadgesJSONObj.put("inactive_list", inActiveBadgesJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QuadaVan.getBKInstance().getBadges(new BKBadgeAccessListener() {
            @Override
            public void onBadgesAvailable(HashMap<String, List<HashMap<String, Object>>> badges) {
                Set<HashMap.Entry<String, List<HashMap<String, Object>>>> badgeLists = badges.entrySet();
                for (Iterator<HashMap.Entry<String, List<HashMap<String, Object>>>> iterator = badgeLists.iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, List<HashMap<String, Object>>> mapEntry = iterator.next();
                    String key = mapEntry.getKey();
                    List<HashMap<String, Object>> badgeList = badges.get(key);
                    for (HashMap<String, Object> entry : badgeList) {
                        JSONObject badgeJson = new JSONObject();
                        Set<Map.Entry<String, Object>> entrySet = entry.entrySet();
                        for (Iterator<Map.Entry<String, Object>> fieldIterator = entrySet.iterator(); fieldIterator.hasNext(); ) {
                            Map.Entry<String, Object> field = fieldIterator.next();
                            String fieldKey = field.getKey();
                            Object value = field.getValue();
                            try {
                                // Only these keys are copied, and four are renamed: "id" to
                                // "badge", "desc" to "badgeDesc", "image" to "imagePath", "at" to
                                // "achivedTime". Any other badge key is dropped.
                                if (fieldKey.equals("id")) {
                                    badgeJson.put("badge", value);
                                }
                                if (fieldKey.equals("desc")) {
                                    badgeJson.put("badgeDesc", value);
                                }
                                if (fieldKey.equals("image")) {
                                    badgeJson.put("imagePath", value);
                                }
                                if (fieldKey.equals("activityName")) {
                                    badgeJson.put("activityName", value);
                                }
                                if (fieldKey.equals("title")) {
                                    badgeJson.put("title", value);
                                }
                                if (fieldKey.equals("tags")) {
                                    badgeJson.put("tags", value);
                                }
                                if (fieldKey.equals("status")) {
                                    badgeJson.put("status", value);
                                }
                                if (fieldKey.equals("campaignName")) {
                                    badgeJson.put("campaignName", value);
                                }
                                if (fieldKey.equals("at")) {
                                    badgeJson.put("achivedTime", value);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Any list key other than "active_list" (in any case) is sent to
                        // "inactive_list".
                        if (key.equalsIgnoreCase("active_list")) {
                            activeBadgesJSONArray.put(badgeJson);
                        } else {
                            inActiveBadgesJSONArray.put(badgeJson);
                        }
                    }
                }
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return achivedBadgesJSONObj.toString();
    }

    /**
     * Blocks the calling thread until fetchInboxInfo answers, then calls the callback on that same
     * thread. The payload is always {"Activities":[...]}, with one object per message.
     */
    public void getInbox(final BkUnityInboxCallback callback) {
        final CountDownLatch latch = new CountDownLatch(1);
        final JSONArray messagesJSONArray = new JSONArray();
        QuadaVan.getBKInstance().fetchInboxInfo(new BKInboxAccessListener() {
            @Override
            public void onMessagesAvailable(List<HashMap<String, Object>> messages) {
                for (HashMap<String, Object> dbMessage : messages) {
                    JSONObject dbMessageJsonObj = new JSONObject();
                    Set<Map.Entry<String, Object>> set = dbMessage.entrySet();
                    for (Map.Entry<String, Object> entry : set) {
                        try {
                            String key = entry.getKey();
                            // The "activities" value is a list of maps, each copied into one
                            // JSONObject of the array, for example {"activities":[{...}]}.
                            if (key.equalsIgnoreCase("activities")) {
                                JSONArray activitiesJsonArry = new JSONArray();
                                for (HashMap<String, Object> value : (List<HashMap<String, Object>>) entry.getValue()) {
                                JSONObject activitiesJsonObject = new JSONObject();
                                for (Map.Entry<String, Object> activityEntry : value.entrySet()) {
                                    activitiesJsonObject.put(activityEntry.getKey(), JSONObject.wrap(activityEntry.getValue()));
                                }
                                activitiesJsonArry.put(activitiesJsonObject);
                                }
                                dbMessageJsonObj.put(key, activitiesJsonArry);
                            } else {
                                dbMessageJsonObj.put(key, entry.getValue());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    messagesJSONArray.put(dbMessageJsonObj);
                }

                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject inboxContainerJSONobject = new JSONObject();
        try {
            inboxContainerJSONobject.put("Activities", messagesJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onInboxReceived(inboxContainerJSONobject.toString());
    }

    /**
     * Build the location object and passed over to BK engine
     *
     * @param lat latitude value
     * @param lng longitude value
     * @return gets the location event key to close the location event.
     */
    public String createLocationEvent(double lat, double lng) {
        String locationPath = QuadaVan.getBKInstance().createLocationEvent(lat, lng);
        return locationPath;
    }

    /**
     * API to apply page view information to QuadaVan engine.
     *
     * @param sourcePage Page name or class stored under "pageTo"
     * @param eventMap   JSON with custom key-Value pairs for the page view
     * @return gets the event key to close the pageView events.
     */
    public String createPageViewEvent(String sourcePage, String eventMap) {
        // A null or empty eventMap sends only "pageTo". Otherwise "pageTo" replaces any "pageTo"
        // already in the JSON. The event is always named "pageViewNative" and is always kept open.
        HashMap<String, Object> eventJsonDict = null;
        try {
            JSONObject jsonObject = null;
            if (TextUtils.isEmpty(eventMap)) {
                eventJsonDict = new HashMap<>();
                eventJsonDict.put("pageTo", sourcePage);
            } else {
                jsonObject = new JSONObject(eventMap);
                eventJsonDict = JsonUtils.toMap(jsonObject);
                eventJsonDict.put("pageTo", sourcePage);
            }
            String eventPath = QuadaVan.getBKInstance().createEvent("pageViewNative", eventJsonDict, true);
            return eventPath;
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil", "BK createPageViewEvent, paramsJson is invalid", e);
            return null;
        }
    }

    /**
     * create the attribution events with params.
     *
     * @param eventJSON JSON with the attribution key-value pairs.
     * @return gets the event key to close the attribution events.
     */
    public String createAttributionEvent(String eventJSON) {
        // Returns null on malformed JSON, so the caller has no key to close the event with.
        try {
            JSONObject jsonObject = new JSONObject(eventJSON);
            HashMap<String, String> jsonValuesMap = JsonUtils.toStringMap(jsonObject);
            return QuadaVan.getBKInstance().createAttributionEvent(jsonValuesMap);
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil", "BK create event, invalid payload.", e);
            return null;
        }
    }

    /**
     * Fetches the reward history of a program.
     *
     * @param programID This is Reward campaign ID
     * @param offset    value for number of history to fetch
     */
    public void getRewardHistory(Context context, String programID, final int offset, final BkUnityRewardDispatchCallback rewardDispatchCallback) {
        // Exceptions thrown while starting the request are only printed, and in that case the
        // callback is never called.
        try {
            QuadaVan.getBKInstance().getRewardHistoryForProgramId(context, programID, offset, new RewardCallbackAdapter(rewardDispatchCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the reward details of a program.
     *
     * @param programID This is Reward campaign ID
     */
    public void getRewardRules(Context context, String programID, final BkUnityRewardDispatchCallback rewardDispatchCallback) {
        try {
            QuadaVan.getBKInstance().getRewardDetailsForProgramId(context, programID, new RewardCallbackAdapter(rewardDispatchCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getRewardsList(Context context, final BkUnityRewardDispatchCallback rewardDispatchCallback) {
        try {
            QuadaVan.getBKInstance().getRewardsStatusWithCompletionBlock(context, new RewardCallbackAdapter(rewardDispatchCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both success and error payloads reach Unity as their toString() text.
     */
    private static class RewardCallbackAdapter implements BKRewardsResponseListener {

        private final BkUnityRewardDispatchCallback rewardDispatchCallback;

        public RewardCallbackAdapter(BkUnityRewardDispatchCallback rewardDispatchCallback) {
            this.rewardDispatchCallback = rewardDispatchCallback;
        }

        @Override
        public void rewardsResponse(Object rewardsResponse) {
            rewardDispatchCallback.rewardsResponse(rewardsResponse.toString());
        }

        @Override
        public void onErrorReceived(Object errorResponse) {
            rewardDispatchCallback.onErrorReceived(errorResponse.toString());
        }
    }

    /**
     * Redeems rewards
     *
     * @param programID ProgramID
     * @param points    points to be redeemed
     * @param quantity  quantity of rewards to be redeemed
     * @param remarks   remarks
     */
    public void redeemRewards(Context context, String programID, int points, int quantity, String remarks, final BkUnityRewardDispatchCallback rewardDispatchCallback) {
        try {
            QuadaVan.getBKInstance().redeemRewardsWithProgramId(context, programID, points, quantity, remarks, new RewardCallbackAdapter(rewardDispatchCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an activity of the given type; -1 means any type.
     *
     * @param fromActivity    Current activity in context
     * @param activityType    BKActivityTypes value, or -1 for any
     * @param activityListener Callback function for activity lifecycle events
     */
    public void showActivity(Context fromActivity, int activityType, String eventsJson, final BkUnityActivityListener activityListener) {
        // -1 is replaced by the value of ACTIVITY_ANY before parsing, so both spellings request
        // any activity type.
        BKActivityTypes type = null;
        if (activityType == -1) {
            activityType = BKActivityTypes.ACTIVITY_ANY.getValue();
        }
        type = BKActivityTypes.parse(activityType);
        QuadaVan.getBKInstance().getActivity(fromActivity, type, eventsJson, new ActivityCallbackAdapter(activityListener));
    }

    /**
     * Passes per-call activity events to Unity, giving each activity type as the string form of
     * its numeric BKActivityTypes value.
     */
    private static class ActivityCallbackAdapter implements BKActivityCallback {

        private final BkUnityActivityListener activityListener;

        public ActivityCallbackAdapter(BkUnityActivityListener activityListener) {
            this.activityListener = activityListener;
        }

        @Override
        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes bkActivityType, Map<String, Object> bkActivityResponse) {
            // Writes into the engine's own map and replaces any existing "activityType" entry with
            // the numeric value as a string.
            bkActivityResponse.put("activityType", String.valueOf(bkActivityType.getValue()));
            JSONObject javaScriptObjectNotation = new JSONObject();
            for (String key : bkActivityResponse.keySet()) {
                try {
                    javaScriptObjectNotation.put(key, bkActivityResponse.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            activityListener.onBkActivityPrformedAction(javaScriptObjectNotation.toString());
        }

        @Override
        public void onActivityCreated(BKActivityTypes bkActivityType) {
            activityListener.onBkActivityDidAppear(String.valueOf(bkActivityType.getValue()));
        }

        @Override
        public void onActivityDestroyed(BKActivityTypes bkActivityType) {
            activityListener.onBkActivityDidDismiss(String.valueOf(bkActivityType.getValue()));
        }

        @Override
        public void onActivityError(int errorCode) {
            // Activity errors are only logged; the Unity listener has no error method and is not
            // told.
            BKUtilLogger.showErrorLog("BkUnityUtil", "BK Acitivity error: " + errorCode);
        }

        @Override
        public void onActivitySkipped(BKActivityTypes bkActivityType) {
            activityListener.onBkActivityDidSkipped(String.valueOf(bkActivityType.getValue()));
        }
    }

    public void showActivityWithId(String activityName, final BkUnityActivityListener activityListener) {
        QuadaVan.getBKInstance().getActivity(activityName, new ActivityCallbackAdapter(activityListener));
    }

    /**
     * Removes the activity tutorial from the context provided
     *
     * @param context Current activity in context, where tutorial is shown.
     */

    public void removeTutorial(final Context context) {
        QuadaVan.getBKInstance().removeTutorial(context);
    }

    /**
     * Clear the data in QuadaVan SDK and QuadaVan related data in the app.
     *
     * @param context Current activity in context.
     */
    public void resetQuadaVanData(final Context context) {
        QuadaVan.getBKInstance().resetQuadaVanData(context);
    }

    /**
     * Replaces the engine's global callback with one that forwards to quadavanCallback.
     */
    public void setGlobalCallback(BKCallbackListener quadavanCallback) {
        QuadaVan.getBKInstance().setQuadavanCallback(new CallbackListenerAdapter(quadavanCallback));
    }

    /**
     * Function to close the event and save the session usage time for the event.
     *
     * @param eventName - event to close
     */
    public void closeEvent(final String eventName) {
        QuadaVan.getBKInstance().closeEvent(eventName);
    }

    public static void disableUser(Context context, QuadaVanUserStateCompletion userState) {
        QuadaVan.getBKInstance().disableUser(context, userState);
    }

    /**
     * Forwards only some engine callbacks to the Unity listener: activity actions, appear and
     * dismiss, campaign details, activity errors, user state and user info upload. All other
     * callbacks are ignored here, including authentication results and inbox messages.
     */
    private static class CallbackListenerAdapter implements QuadaVanCallback {

        private final BKCallbackListener callbackListener;

        public CallbackListenerAdapter(BKCallbackListener callbackListener) {
            this.callbackListener = callbackListener;
        }

        @Override
        public void onErrorReceived(Object error) {
        }

        @Override
        public void onErrorOccurred(int errorCode) {
        }

        @Override
        public void onMessagesAvailable(List<HashMap<String, Object>> messages) {

        }

        @Override
        public void onAuthenticationSuccess() {
        }

        @Override
        public void onAuthenticationError(String errorMessage) {
        }

        @Override
        public void getBannerView(View view, String placement) {
        }

        @Override
        public void notificationsCount(int count) {
        }

        @Override
        public void notificationsResponse(Object response) {

        }

        @Override
        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes bkActivityType, Map<String, Object> bkActivityResponse) {
            // This path goes through toJsonObject, so booleans arrive as 1 or 0. The per-call
            // ActivityCallbackAdapter passes them unchanged.
            callbackListener.onBkActivityPrformedAction(String.valueOf(toJsonObject((HashMap<String, Object>) bkActivityResponse)));
        }

        @Override
        public void onActivitySkipped(BKActivityTypes bkActivityType) {
        }

        @Override
        public void onActivityCreated(BKActivityTypes bkActivityType) {
            // The activity type is sent as the enum constant name here. ActivityCallbackAdapter
            // sends the numeric value instead, so Unity receives two different formats for the
            // same event.
            callbackListener.onBkActivityDidAppear(bkActivityType.name());
        }

        @Override
        public void onActivityDestroyed(BKActivityTypes bkActivityType) {
            callbackListener.onBkActivityDidDismiss(bkActivityType.name());
        }

        @Override
        public void quadaVanInboxActivityPresented() {

        }

        @Override
        public void quadaVanInboxActivityDismissed() {

        }

        @Override
        public void quadavanCampaignDetailsLoaded() {
            callbackListener.quadavanCampaignDetailsLoaded();
        }

        @Override
        public void onActivityError(int error) {
            callbackListener.onActivityError(error);
        }

        @Override
        public void quadaVanInteractiveTutorialInfoForPlugin(String s) {

        }

        @Override
        public void onBadgesAvailable(HashMap<String, List<HashMap<String, Object>>> badges) {

        }

        @Override
        public void userStateCompletion(boolean isSuccess) {
            callbackListener.userStateCompletion(isSuccess);
        }

        @Override
        public void onUserInfoUploaded(boolean isFailure) {
            callbackListener.onUserInfoUploaded(isFailure);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public static void registerBkPushListener(BkUnityPushListener bkPushListener) {
        getInstance().pushListener = bkPushListener;
    }

    /**
     * An action that arrives while no listener is registered is dropped and not queued.
     */
    public static void notifyBkPushAction(String action, String info) {
        BkUnityPushListener bkPushListener = getInstance().pushListener;
        if (bkPushListener != null) {
            bkPushListener.onBkPushAction(action, info);
        }
    }

}
