/*
 * Authenticates the app with its server, applies the answer, then runs the setup that follows.
 * authenticate sends the request through requestAuth. handleAuthResponse and processAuthResponse
 * then read the reply, store new endpoints, app status, user states, event map and dismiss list,
 * and end in dispatchAndAuth, which dispatches, flushes analytics and builds the rule engine,
 * journeys, inbox and push sync. The fields firstTimeRetry, appActive, userIdState, appuidState
 * and authBundle are shared by these steps. queryDatabase starts an app-info lookup whose result
 * returns to onResult, which writes those fields to the database. Static timers, started by rule
 * engine actions, report session and page-view seconds back to the rule engine.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.quadavan.core.util.JsonUtils;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.analytics.AnalyticsDispatcher;
import com.quadavan.apirequests.ApiCredentialsProvider;
import com.quadavan.apirequests.ApiEndPoints;
import com.quadavan.apirequests.EventSender;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKMessageReadStatusListener;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.core.log.LogHook;
import com.quadavan.core.util.ContextUtils;
import com.quadavan.crash.CrashHandler;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.inbox.InboxCallback;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.journeys.JourneyManager;
import com.quadavan.location.LocationFetcher;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;
import com.quadavan.ruleengine.BkJsEngine;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.ruleengine.RuleEngineStore;
import com.quadavan.utils.AccountUtil;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ClockUtils;
import com.quadavan.utils.ConfigReader;
import com.quadavan.utils.PreferenceStore;
import com.quadavan.utils.UiUtils;
import com.squareup.duktape.Duktape;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthManager implements BKProperties, DbCallback {
    /**
     * Shared by every instance: startSessionTimer replaces the timer of its kind and
     * cancelSessionTimer cancels it, so a new start drops the pending task of that kind.
     */
    private static Timer sessionTimer;
    private static Timer pageViewTimer;
    /**
     * Set by the constructor and left null if that throws. It carries the app-info chain in
     * onResult and the push pruning, and PushSyncCallback reaches it directly to fetch push
     * payloads.
     */
    DbOperations dbOperations = null;
    /**
     * Reset to true by each authenticate call and cleared by retryAuthOnce. Once it is false,
     * handleAuthResponse passes any parsed response straight to processAuthResponse, and a further
     * retry fails instead of asking again.
     */
    private boolean firstTimeRetry = true;
    private RuleEngineStore ruleEngineStore;
    /**
     * Holds the init bundle from authenticate. onResult reads bkApplicationID and
     * bkApplicationOwnerID from it when saving app info, so it must be set before queryDatabase
     * results arrive.
     */
    private Bundle authBundle;
    /**
     * Both start at 1 and keep their last value when a response omits them. processAuthResponse
     * treats 0 as a request to clear data, and saveAppInfo stores both.
     */
    private int userIdState = 1;
    private int appuidState = 1;
    /**
     * Parsed from appStatus, or forced false for an inactive account. It is copied to
     * core.isAuthenticated and stored in the app info as its string form, "true" or "false".
     */
    private boolean appActive;

    /**
     * Any exception here is logged and swallowed, which leaves dbOperations or ruleEngineStore
     * null.
     */
    public AuthManager(Context context) {
        try {
            dbOperations = new DbOperations(context);
            ruleEngineStore = new RuleEngineStore(context);
        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception:", e);
        }
    }

    /**
     * Subtracts the stored init time from now and truncates to whole seconds: a stored 1,000,000
     * ms and a current 1,061,500 ms give 61. With a null context or no stored value the start is
     * 0, so the result is seconds since the epoch.
     */
    public static long getSecondsSinceInit(Context context) {
        long startTimemilis = 0;
        if (context != null) {
            startTimemilis = PreferenceStore.getInstance(context).getLong("bkInitialiseTime", 0L);
        }
        return (System.currentTimeMillis() - startTimemilis) / 1000;
    }

    private void dispatchAndAuth(Context context) {
        dispatchThenAuth(context);
    }

    /**
     * Loads the app uid first. It then builds the rule engine with one bridge as both its logger
     * and its listener, and a journey manager on a fresh Duktape instance, and stores both on the
     * core. The inbox and a first push sync start next. Location, the device id, the user-info
     * refresh, stored-event sending (only when the network is up) and the crash handler follow.
     */
    private void performAuthActions(Context context) {
        BKUtilLogger.showInfoLog("bk_test", " perform auth actions directly ");
        UserInfoManager manager = new UserInfoManager(context);
        manager.loadAppUid();
        RuleEngineBridge ruleEngineBridge = new RuleEngineBridge(ruleEngineStore, context);
        Duktape duktape = Duktape.create();
        // SessionTimerTask reads this ruleEngine from the core when its timer fires.
        QuadaVanCore.getInstance().ruleEngine = new RuleEngine(ruleEngineBridge, ruleEngineBridge);
        QuadaVanCore.getInstance().journeyManager = new JourneyManager(duktape);
        InboxManager.create(context).initialize(context, new NoOpInboxCallback(), false, new InboxInitCallback(context));
        // callAgain is false for this first sync; PushPayloadCallback asks for a later sync with
        // true.
        syncPushMessages(context, false);

        // Any Exception or NoClassDefFoundError from the location step is swallowed, so the rest
        // of the setup still runs.
        try {
            fetchLocationIfEnabled(context);
        } catch (NoClassDefFoundError | Exception e) {
        }
        sendDeviceIdInfo(context);
        // Each step uses its own UserInfoManager, and refreshUserInfo runs before
        // deleteUserStates.
        new UserInfoManager(context).refreshUserInfo();
        new UserInfoManager(context).deleteUserStates();
        if (AccountUtil.isNetworkAvailable(context)) {
            new EventSender(context).send();
        }
        setupCrashHandler(context);
        BKUtilLogger.showInfoLog("bk_test", " perform auth actions directly --");
    }

    /**
     * Marks the core as not initialised and starts dispatchNow, whose callback only logs. It then
     * flushes analytics and runs performAuthActions without waiting for the dispatch to complete.
     */
    private void dispatchThenAuth(Context context) {
        QuadaVanCore.getInstance().isInitialized = false;
        QuadaVanCore.getInstance().pendingInitialDispatch = false;
        QuadaVan.getBKInstance().dispatchNow(context, false, new BKDispatchCallback() {
            @Override
            public void onDispatchComplete(boolean b) {
                BKUtilLogger.showInfoLog("bk_test", "dispatchNow is complete");
            }
        });
        AnalyticsDispatcher.getInstance(context).flush();
        performAuthActions(context);
    }

    /**
     * Reads the ANDROID_ID secure setting and uploads it as the user-info field "androidid". The
     * upload result is ignored, and nothing is sent when no QuadaVan instance exists.
     */
    private void sendDeviceIdInfo(Context context) {

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        BKUtilLogger.showDebugLog("bk_test", "deviceId:" + deviceId);

        Bundle bundle = new Bundle();
        bundle.putString("androidid", deviceId);
        QuadaVan bkInstance = QuadaVan.getBKInstance();
        if (bkInstance != null) {
            bkInstance.setUserInfoBundle(bundle, new BKUserInfoCallback() {
                @Override
                public void onUserInfoUploaded(boolean b) {

                }
            });
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so this must be called from a thread that
     * has one. clearData then runs with the given flags on a later turn of that loop.
     */
    public void disableAppDelayed(final Context context,
                                  final boolean refreshEndpoint,
                                  final boolean dispatch,
                                  final boolean clearDB) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Log.i("disableApp", "disableApp");
                clearData(context, refreshEndpoint, dispatch, clearDB);
            }
        });
    }

    /**
     * The crash handler is installed unless the "bkExceptionHandler" preference is false; the
     * default is true.
     */
    protected void setupCrashHandler(Context context) {
        boolean exceptionHandler = PreferenceStore.getInstance(context).getBoolean("bkExceptionHandler", true);
        if (exceptionHandler) {
            CrashHandler.install(context);
        }
    }

    /**
     * Creates a LocationFetcher only when "bkFetchLocation" is on and "Fetch_Location" is still
     * false. Both default to false, so nothing happens until the first is set.
     */
    private void fetchLocationIfEnabled(Context context) {
        boolean fetchLocation = PreferenceStore.getInstance(context).getBoolean("bkFetchLocation", false);
        if (fetchLocation) {
            boolean isLocationFetched = PreferenceStore.getInstance(context).getBoolean("Fetch_Location", false);
            if (!isLocationFetched) {
                new LocationFetcher(context);
            } else {
                BKUtilLogger.showInfoLog("bk_test", " Already location fetched");
            }
        }

    }

    /**
     * Online, the request goes out and its result arrives later through handleAuthResponse.
     * Offline, success is reported only when both retry and activeStatus are true, and otherwise
     * the error "Account is inactive"; core.isActive is set false either way.
     */
    public void authenticate(final Context context,
                             Bundle initBundle,
                             final boolean activeStatus,
                             final BKAuthCallback quadaVanCallback,
                             final boolean retry) {
        this.authBundle = initBundle;
        // Each call gets one fresh retry for retryAuthOnce.
        this.firstTimeRetry = true;

        if (AccountUtil.isNetworkAvailable(context)) {
            requestAuth(context, quadaVanCallback, retry, activeStatus);
        } else {
            if (retry && activeStatus) {
                notifyAuthResult(quadaVanCallback, true, null);
                BKUtilLogger.showInfoLog("bk", "Account is active validated using offline");
            } else {
                notifyAuthResult(quadaVanCallback, false, "Account is inactive");
                BKUtilLogger.showInfoLog("bk", "Account is inactive");
            }
            QuadaVanCore core = QuadaVanCore.getInstance();
            core.isActive = false;
        }
    }

    /**
     * Sets core.enabled to 1 and sends the auth request; only responses tagged AUTH_REQUEST reach
     * handleAuthResponse. If building the request throws JSONException, the trace is printed and
     * the callback gets no result.
     */
    private void requestAuth(final Context context,
                             final BKAuthCallback quadaVanCallback,
                             final boolean retry,
                             final boolean activeState) {
        try {
            QuadaVanCore.getInstance().enabled = 1;
            NetworkDispatcher.dispatch(new ApiCredentialsProvider(context).getAuthRequest(), new NetworkCallback() {
                @Override
                public void onResponse(int requestIdentifier, String url,
                                       int responseCode,
                                       Object responseObject,
                                       String error) {
                    BKUtilLogger.showErrorLog("bk_test", "response type::::" + responseCode + " reponse object:::" + responseObject);
                    if (requestIdentifier == ApiCredentialsProvider.AUTH_REQUEST) {
                        handleAuthResponse(responseCode, responseObject, quadaVanCallback, retry, activeState, context);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * retry and activeState are passed on from requestAuth. Code 0 is parsed.
     * 4xx marks the account inactive. 5xx re-runs dispatch and auth. Any other code re-runs them
     * only when retry is false, and always clears the endpoints.
     */
    private void handleAuthResponse(int responseCode,
                                    Object responseObject,
                                    BKAuthCallback callback,
                                    boolean retry,
                                    boolean activeState,
                                    Context context) {
        BKUtilLogger.showInfoLog("bk_test", "Auth response: " + responseObject);
        QuadaVanCore core = QuadaVanCore.getInstance();
        if (responseCode == 0) {
            JSONObject authObject;
            try {
                authObject = new JSONObject(responseObject.toString());
                // A parsed response is processed when it is valid, carries subEventName, or the
                // retry is already spent. Otherwise, an appStatus other than "true" marks the
                // account inactive, and appStatus "true" or no appStatus at all spends the single
                // retry.
                if (AccountUtil.isValidResponse(authObject) || authObject.has("subEventName") || (!firstTimeRetry)) {
                    processAuthResponse(authObject, callback, retry, activeState, context);
                } else if (authObject.has("appStatus")) {
                    appActive = Boolean.parseBoolean(authObject.getString("appStatus"));
                    if (!appActive) {
                        handleInactiveAccount(core, context, callback);
                    } else {
                        LogHook.debug("isFirstTimeRetry");
                        retryAuthOnce(context, callback, retry, activeState);
                    }
                } else {
                    LogHook.debug("isFirstTimeRetry");
                    retryAuthOnce(context, callback, retry, activeState);
                }

            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
                // A parse failure spends the single retry too.
                retryAuthOnce(context, callback, retry, activeState);
            }
            // Returning here means the core.isActive reset below applies only to non-zero codes.
            return;
        } else if (responseCode >= 400 && responseCode < 500) {
            handleInactiveAccount(core, context, callback);
        } else if (responseCode >= 500 && responseCode < 600) {
            // Server errors count as authenticated and still run dispatch and setup. No callback
            // is notified on this path or on the one below.
            core.isAuthenticated = true;
            dispatchAndAuth(context);
        } else {
            // Example: code 302 with retry false sets authenticated, runs dispatchAndAuth and
            // clears the endpoints; with retry true, only the endpoints are cleared.
            if (!retry) {
                core.isAuthenticated = true;
                dispatchAndAuth(context);
            }
            QuadaVanCore.clearEndPoints(context);
        }
        core.isActive = false;
    }

    /**
     * Resets the endpoints and asks again, once per authenticate call: once that retry is spent,
     * the auth fails instead of asking again.
     */
    private void retryAuthOnce(Context context, BKAuthCallback callback, boolean retry, boolean activeState) {
        if (!firstTimeRetry) {
            notifyAuthResult(callback, false, "Invalid auth response");
            return;
        }
        // The flag is cleared before the new request, so a response to that request cannot trigger
        // another retry.
        firstTimeRetry = false;
        QuadaVanCore.resetEndPoints(context);
        requestAuth(context, callback, retry, activeState);
    }

    /**
     * A changed "api" endpoint is persisted, and auth is re-run against it, before anything else
     * is applied. A changed "events" endpoint alone is saved without re-auth. A missing
     * "appStatus" resets the endpoints and retries, once.
     */
    private void processAuthResponse(JSONObject jsonObject, BKAuthCallback callback, boolean retry, final boolean activeState, final Context context) {
        QuadaVanCore core = QuadaVanCore.getInstance();
        try {
            if (jsonObject.has("endPoints")) {
                JSONObject endPointsObj = jsonObject.getJSONObject("endPoints");
                if (endPointsObj != null) {
                    String apis;
                    String events;
                    boolean resetEndPoints = false;
                    if (endPointsObj.has("api")) {
                        apis = endPointsObj.getString("api");
                        // Blank or unchanged values are ignored: an "api" equal to the current
                        // endpoint is neither saved nor re-authenticated. A new value goes both to
                        // the static ApiEndPoints field and to preferences.
                        if (apis != null && !apis.trim().equals("") && !apis.equals(ApiEndPoints.apiEndPoint)) {
                            ApiEndPoints.apiEndPoint = apis;
                            resetEndPoints = true;
                            PreferenceStore.getInstance(context).putString("endPointApis", apis);
                        }
                    }
                    if (endPointsObj.has("events")) {
                        events = endPointsObj.getString("events");
                        if (events != null && !events.trim().equals("") && !events.equals(ApiEndPoints.eventsEndPoint)) {
                            ApiEndPoints.eventsEndPoint = events;
                            PreferenceStore.getInstance(context).putString("endPointEvents", events);
                        }
                    }
                    if (resetEndPoints) {
                        // This re-auth leaves firstTimeRetry as it is and skips everything below;
                        // the reply from the new endpoint is processed from the start.
                        requestAuth(context, callback, retry, activeState);
                        return;
                    }
                }
            }
            if (!jsonObject.has("appStatus")) {
                retryAuthOnce(context, callback, retry, activeState);
                return;
            }
            // parseBoolean gives true only for "true" in any letter case; any other string means
            // inactive.
            this.appActive = Boolean.parseBoolean(jsonObject.getString("appStatus"));
            if (jsonObject.has("appuidState"))
                this.appuidState = JsonUtils.getInt(jsonObject, "appuidState");
            if (jsonObject.has("userIdState"))
                this.userIdState = JsonUtils.getInt(jsonObject, "userIdState");
            // Starts the app-info save through onResult with the values parsed just above, so
            // those fields must be set before this call.
            queryDatabase();

            // When the app is inactive, only core.isActive is cleared and no callback is notified.
            core.isAuthenticated = this.appActive;
            if (core.isAuthenticated) {
                core.isActive = false;
                // optInt yields 0 when data_opt is absent or cannot be read as a number.
                core.dataOpt = jsonObject.optInt("data_opt");
                QuadaVan.getBKInstance().setUserInfoBundle(new Bundle(), null);
                // The event map is replaced only when subEventName is present; otherwise the
                // stored map stays as it is.
                JSONObject jsonEventObj = jsonObject.optJSONObject("subEventName");
                if (jsonEventObj != null)
                    saveEventMap(jsonEventObj, context);
                // A non-empty dismissActivities array replaces the saved "DismissActivities" list,
                // and an absent or empty one removes it. Entries are read as Integer values.
                final JSONArray jsonArray = jsonObject.optJSONArray("dismissActivities");
                ArrayList<Integer> dismissActivities = new ArrayList<Integer>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dismissActivities.add((Integer) jsonArray.get(i));
                    }
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    ConfigReader.saveList(context, "DismissActivities", dismissActivities);
                } else {
                    ConfigReader.remove(context, "DismissActivities");
                }
                // Stays -1 when gdprUpdateTime is missing, empty or cannot be read as a long.
                long gdprUpdateTime = -1;
                if (!TextUtils.isEmpty(jsonObject.optString("gdprUpdateTime"))) {
                    try {
                        gdprUpdateTime = JsonUtils.getLong(jsonObject, "gdprUpdateTime");

                    } catch (Exception e) {
                        BKUtilLogger.showErrorLog("bk_test", "Exception in gdpr time : ", e);

                    }
                }
                // Runs on every active response, before either state is checked for 0.
                core.updateDeleteUserData(context, core.appUid, appuidState, 1, gdprUpdateTime);
                // userIdState 0 wins over appuidState: tables are cleared at once without
                // dispatch, and the method returns before the success callback. appuidState 0
                // posts a full clear with dispatch to the main thread, and success is reported
                // before that clear runs. Example: userIdState 1 and appuidState 0 report success,
                // then later drop the tables, blank the appUid and dispatch again.
                if (userIdState == 0) {
                    clearData(context, false, false, true);
                    return;
                } else if (appuidState == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("parsereseee", "disableApp");
                            clearData(context, true, true, true);
                        }
                    });
                } else {
                    // On the normal path the app uid is reloaded before dispatch and setup.
                    new UserInfoManager(context).loadAppUid();
                    dispatchAndAuth(context);
                }
                notifyAuthResult(callback, true, null);
            } else {
                core.isActive = false;
            }
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            retryAuthOnce(context, callback, retry, activeState);
        }
    }

    /**
     * Marks the app inactive and saves that through queryDatabase. It then clears the endpoints,
     * still runs dispatch and setup, and finally reports "Account is inactive".
     */
    private void handleInactiveAccount(QuadaVanCore core, Context context, BKAuthCallback quadaVanCallback) {
        this.appActive = false;
        queryDatabase();
        core.isAuthenticated = this.appActive;
        QuadaVanCore.clearEndPoints(context);
        dispatchAndAuth(context);
        notifyAuthResult(quadaVanCallback, false, "Account is inactive");
    }

    /**
     * The callback passed in takes priority. The instance's registered callback is used only when
     * that one is null, and with neither, nothing is reported.
     */
    private void notifyAuthResult(BKAuthCallback quadaVanCallback, boolean success, String message) {
        BKAuthCallback callback = QuadaVan.getBKInstance().getQuadaVanCallback();
        if (success) {
            if (quadaVanCallback != null) {
                quadaVanCallback.onAuthenticationSuccess();
            } else if (callback != null) {
                callback.onAuthenticationSuccess();
            }
        } else {
            if (quadaVanCallback != null) {
                quadaVanCallback.onAuthenticationError(message);
            } else if (callback != null) {
                callback.onAuthenticationError(message);
            }
        }
    }

    /**
     * Saves the current appActive first and copies it to the core. With clearDB the tables are
     * rebuilt, and with dispatch dispatchAndAuth runs again.
     */
    private void clearData(final Context context,
                           final boolean refreshEndpoint,
                           final boolean dispatch,
                           final boolean clearDB) {
        Log.i("clearData", "clearData");
        queryDatabase();
        QuadaVanCore.getInstance().isAuthenticated = this.appActive;
        if (clearDB) {
            createTables(context);
            // The app uid is blanked in both the core and "bkAppUid"; performAuthActions calls
            // loadAppUid when dispatch is also requested.
            QuadaVanCore.getInstance().appUid = "";
            PreferenceStore.getInstance(context).putString("bkAppUid", "");
        }
        if (dispatch) {
            dispatchAndAuth(context);
        }
    }

    /**
     * Drops seven tables, then recreates them empty. Inbox is created before Activities, and
     * Activities before ActivityTags, in the order their foreign keys name each other. The
     * EventMap table is not touched here.
     */
    public void createTables(Context context) {

        DatabaseOperations dbOperations = new DatabaseOperations(context);
        dbOperations.dropTable("Inbox", 0, null);
        dbOperations.dropTable("Activities", 0, null);
        dbOperations.dropTable("ActivityTags", 0, null);
        dbOperations.dropTable("UserInfo", 0, null);
        dbOperations.dropTable("Badges", 0, null);
        dbOperations.dropTable("BKRuleEngine", 0, null);
        dbOperations.dropTable("Analytics", 0, null);
        dbOperations.execute("CREATE TABLE IF NOT EXISTS Inbox(MessageID TEXT , MsgStatus TEXT , Title TEXT , Date TEXT , JeID TEXT , InsertedDate TEXT , appuid TEXT , PRIMARY KEY (MessageID, appuid))", 0, null);
        dbOperations.execute("CREATE TABLE IF NOT EXISTS Activities(ActSLNo PRIMARY KEY , ActID TEXT , Date TEXT , ActType TEXT , ActStatus TEXT , MessageID TEXT , JeID TEXT , CampaignID TEXT , ActivityData TEXT , CurrentSession INT , RepeatCount INT , NSkip INT , NSubmit INT , insertionTime TEXT , filter TEXT , SkipCount INT , ConsiderSkip INT , ActName TEXT , CampName TEXT , vInboxFlag INT , ruleId TEXT , allUsers INT , appuid TEXT , journeyId TEXT , triviaId TEXT ,  FOREIGN KEY (MessageID, appuid) REFERENCES Inbox(MessageID, appuid) ON DELETE CASCADE )", 0, null);
        dbOperations.execute("CREATE TABLE IF NOT EXISTS ActivityTags(TagSLNo PRIMARY KEY , ActSLNo TEXT , ActID TEXT , ActTag TEXT ,  FOREIGN KEY (ActSLNo) REFERENCES Activities(ActSLNo) ON DELETE CASCADE )", 0, null);
        dbOperations.execute("CREATE TABLE IF NOT EXISTS UserInfo(fieldDataType INT , fieldType INT , fieldKey TEXT , fieldValue TEXT , updatedTime INTEGER , appuid TEXT , serverUploadTime INTEGER )", 0, null);
        dbOperations.execute("CREATE TABLE IF NOT EXISTS Badges(badgeId PRIMARY KEY , badgeDesc TEXT , badgeImage TEXT , name TEXT , title TEXT , badgeImageName TEXT , tags TEXT , status INT , achievedTime INT , campaignName TEXT )", 0, null);
        dbOperations.execute("CREATE TABLE IF NOT EXISTS BKRuleEngine(aggDef TEXT , aggMap TEXT , aggValues TEXT , rules TEXT , userId TEXT )", 0, null);
        dbOperations.execute("CREATE TABLE IF NOT EXISTS Analytics(SessionID TEXT , EventID TEXT , EventType TEXT , EventSubType TEXT , String TEXT , StartTime TEXT , EndTime TEXT , Location TEXT , State INT , EventName TEXT )",
                0,
                null);
    }

    /**
     * Rebuilds the EventMap table from the response. Each key becomes a row whose eventName is the
     * key followed by the stored application id, and whose eventSubType is the value: key "buy"
     * with id "A1" gives "buyA1". The table is cleared before the insert, so an object with no
     * usable keys empties it.
     */
    private void saveEventMap(JSONObject jsonEventObj, Context context) {
        Iterator<String> keysIterator = jsonEventObj.keys();
        ArrayList<ContentValues> eventArray = new ArrayList<ContentValues>();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            String value = jsonEventObj.optString(key);
            // Keys with an empty value are skipped; if reading the application id throws, the key
            // alone is used.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            StringBuffer eventNameBuffer = new StringBuffer();
            eventNameBuffer.append(key);
            try {
                String eventAPPID = PreferenceStore.getInstance(context).getString("bkApplicationID", "");
                eventNameBuffer.append(eventAPPID);
            } catch (Exception e) {
            }
            ContentValues eventCV = new ContentValues();
            eventCV.put("eventName", eventNameBuffer.toString());
            eventCV.put("eventSubType", value);
            eventArray.add(eventCV);
        }
        DbOperations dbOperations = new DbOperations(context);
        dbOperations.clearTable("EventMap");
        dbOperations.insertEventMap(eventArray);
    }

    /**
     * Fetches app info with identifier 3. onResult then either deletes the stored rows (identifier
     * 1) and saves the current values (identifier 2), or saves straight away when no rows exist,
     * so the stored app info is replaced.
     */
    private void queryDatabase() {
        dbOperations.fetchAppInfo(3, this);
    }

    /**
     * Reads all stored push messages into an array of isLocal/messageId objects and passes it on,
     * even when it is empty. An entry that throws JSONException is skipped, and callAgain is
     * forwarded into the push-status request.
     */
    public void syncPushMessages(Context context, boolean callAgain) {
        final DbOperations dbOperations = new DbOperations(context);
        dbOperations.fetchPushMessages(-1, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> arrayList,
                                 byte requestType,
                                 int identifier) {
                JSONArray pushArray = new JSONArray();
                if (arrayList != null && !arrayList.isEmpty()) {
                    Iterator<ContentValues> iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        try {
                            ContentValues pushCV = iterator.next();
                            JSONObject eventJson = new JSONObject();
                            eventJson.put("isLocal", pushCV.getAsInteger("pushIsLocal"));
                            eventJson.put("messageId", pushCV.get("messageIds").toString());
                            pushArray.put(eventJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                sendPushStatus(context, pushArray, dbOperations, callAgain);
            }
        });
    }

    /**
     * Sends a one-element array holding msgId. The listener gets true only for response code 0,
     * along with the message string.
     */
    public void markMessageRead(final Context context,
                                String msgId,
                                final BKMessageReadStatusListener listener) {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(msgId);
        NetworkDispatcher.dispatch(new ApiCredentialsProvider(context).getMessageReadRequest(context, jsonArray.toString()), new NetworkCallback() {
            @Override
            public void onResponse(int requestIdentifier, String requestTag, int responseCode, Object response, String message) {
                if (listener != null) {
                    listener.onMessageStatus(responseCode == 0, message);
                }
            }
        });
    }

    /**
     * With notifications disabled, no status is sent and only the work scheduler is created.
     * Otherwise the response goes to PushSyncCallback with the same array and DbOperations.
     */
    private void sendPushStatus(Context context, JSONArray pushArray, final DbOperations dbOperations, boolean callAgain) {
        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (!notificationsEnabled) {
            QuadaVan.getBKInstance().createWorkScheduler(context);
        } else {
            NetworkDispatcher.dispatch(new ApiCredentialsProvider(context).getPushStatusRequest(context, pushArray.toString(), callAgain), new PushSyncCallback(this, context, pushArray, dbOperations));
        }
    }

    /**
     * Branches on the identifier given to the DbOperations call: 3 comes from queryDatabase, 1
     * from the delete, and 4 from PushSyncCallback's payload fetches. 2, from the save, and any
     * other value do nothing.
     */
    @Override
    public void onResult(ArrayList<ContentValues> resultArray, byte type, int identifier) {
        switch (identifier) {
            case 1:
                dbOperations.saveAppInfo(authBundle.getString("bkApplicationID"), authBundle.getString("bkApplicationOwnerID"), appActive + "", userIdState, appuidState, 2, this);
                break;
            case 3:
                if (resultArray != null && resultArray.size() > 0) {
                    dbOperations.deleteAppInfo(1, this);
                } else {
                    dbOperations.saveAppInfo(authBundle.getString("bkApplicationID"), authBundle.getString("bkApplicationOwnerID"), appActive + "", userIdState, appuidState, 2, this);
                }
                break;
            case 4:
                if (resultArray != null && resultArray.size() > 0) {
                    removeExpiredPush(resultArray);
                }
                break;
            default:
                break;
        }
    }

    private void removeExpiredPush(ArrayList<ContentValues> resultArray) {
        long currentTime = ClockUtils.now();

        // push entries older than five days
        long expiredTime = currentTime - (86400000 * 5);
        for (ContentValues cv : resultArray) {
            long time = cv.getAsLong("pushUpdatedTime");
            // The window is 432,000,000 ms: with now at 1,000,000,000 ms, entries stamped at or
            // before 568,000,000 are deleted.
            if (time <= expiredTime) {
                String messageId = cv.get("messageIds").toString();
                dbOperations.deletePushMessage(messageId, -1, this);
            }
        }
    }

    /**
     * Cancels only the timer of the chosen kind and keeps the reference; a repeated cancel on a
     * Timer has no effect.
     */
    public static void cancelSessionTimer(boolean isSession) {

        if (isSession) {
            if (sessionTimer != null) {
                sessionTimer.cancel();
                BKUtilLogger.showErrorLog("bk_test", "stopsession InitialiseTimer called");
            }

        } else {
            if (pageViewTimer != null) {
                pageViewTimer.cancel();
                BKUtilLogger.showErrorLog("bk_test", "stop pageview InitialiseTimer called");
            }
        }
    }


    /**
     * Does nothing with a null context or when the app is not in the foreground. Otherwise it
     * replaces the pending timer of that kind with a new Timer, since a cancelled Timer cannot
     * schedule again, and runs SessionTimerTask once after timerInterval milliseconds.
     */
    public static void startSessionTimer(final Context context, Integer timerInterval, final boolean isSession) {
        if (context == null) {
            BKUtilLogger.showErrorLog("bk_test", " context is null bk session initialise timer ");
            return;
        }

        if (!ContextUtils.isAppInForeground(context)) {
            BKUtilLogger.showErrorLog("bk_test", " app is not in foreground startInitialiseTimer dispatched");
            return;
        }

        cancelSessionTimer(isSession);
        if (isSession) {
            sessionTimer = new Timer();
            sessionTimer.schedule(new SessionTimerTask(context, isSession), timerInterval);
        } else {
            pageViewTimer = new Timer();
            pageViewTimer.schedule(new SessionTimerTask(context, isSession), timerInterval);
        }
    }

    /**
     * Runs on the Timer's own thread. The ruleEngine in the core must be set, as
     * performAuthActions does. isSession true sends seconds since init. Otherwise it sends
     * seconds since "bkPageViewTime", which is compared as seconds: stored 1,000, now 1,060 gives
     * 60.
     */
    private static class SessionTimerTask extends TimerTask {

        private Context context;
        private boolean isSession;

        public SessionTimerTask(Context context, boolean isSession) {
            this.context = context;
            this.isSession = isSession;
        }

        @Override
        public void run() {
            QuadaVanCore bkCore = QuadaVanCore.getInstance();
            if (isSession) {
                bkCore.ruleEngine.triggerSessionTimer(AuthManager.getSecondsSinceInit(context));
            } else {
                long secondsLong =
                        (System.currentTimeMillis() / 1000 - PreferenceStore.getInstance(context).getLong("bkPageViewTime", 0L));
                bkCore.ruleEngine.triggerPageViewTimer(bkCore.lastSurveyResponse, secondsLong);
            }
        }
    }

    /**
     * Connects the rule engine to the rest of the code: it logs engine messages and turns engine
     * actions into shown activities, notifications, timers and stored aggregates. The context is
     * held weakly, so actions that arrive after it is collected are dropped.
     */
    private static final class RuleEngineBridge implements BkJsEngine.EngineLogger, BkJsEngine.BkRuleEngineListener {
        private final RuleEngineStore ruleEngineStore;
        private final WeakReference<Context> contextRef;

        public RuleEngineBridge(RuleEngineStore store, Context context) {
            this.ruleEngineStore = store;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void log(String message) {
            BKUtilLogger.showInfoLog("bk_test", "bk jsengine:" + message);
        }

        /**
         * The engine passes the string "undefined" for absent values, so each argument is compared
         * against that string rather than against null.
         */
        @Override
        public void onActionReceived(final String eventName,
                                     final String eventTag,
                                     final String pushPayload,
                                     final String offlineJsonData,
                                     final String delayMessages,
                                     final String surveyResponse) {
            final Context context = contextRef.get();

            if (context == null) {
                BKUtilLogger.showInfoLog("bk_test", "context invalid in rule engine impl");
                return;
            }
            try {
                // A defined surveyResponse is kept for the next page-view timer.
                if (!surveyResponse.equals("undefined")) {
                    QuadaVanCore.getInstance().lastSurveyResponse = surveyResponse;
                }

                if (!delayMessages.equals("undefined")) {
                    try {
                        // delayMessages is in seconds: "5" with surveyResponse "undefined" starts
                        // a 5,000 ms session timer, while a defined surveyResponse starts a
                        // page-view timer instead. Zero, negative or unparseable values start
                        // nothing.
                        int delayinterval = Integer.parseInt(delayMessages) * 1000;
                        if (delayinterval > 0) {
                            startSessionTimer(context, delayinterval, surveyResponse.equals("undefined"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final QuadaVan quadaVan = QuadaVan.getBKInstance();
            final DbCallback actionCallback = new DbCallback() {
                @Override
                public void onResult(ArrayList<ContentValues> arrayList, byte b, int i) {
                    // Only the first matching row is used. While the core is paused the event is
                    // queued; otherwise ruleEventKey is set and the activity is opened, with a
                    // no-op callback only when no callback is registered.
                    if (arrayList != null) {
                        if (arrayList.size() != 0) {
                            ContentValues cv = arrayList.get(0);
                            String activityId = cv.getAsString("ActID");
                            String campaignId = cv.getAsString("CampaignID");
                            String actionId = UiUtils.concat(activityId, campaignId);
                            QuadaVanCore core = QuadaVanCore.getInstance();
                            if (core.isPaused) {
                                core.queueRuleEngineEvent(eventName, actionId);
                            } else {
                                core.ruleEventKey = eventName;
                                quadaVan.getActivity(actionId, (quadaVan.getQuadaVanCallback() == null) ? new NoOpActivityCallback() : null);
                            }
                        }
                    }
                }
            };
            // In the foreground, or with no push payload, the activity for the event is looked up.
            // In the background, each payload key becomes a bundle string for a notification, and
            // the method returns before recordEvent. An unparseable payload falls back to the
            // lookup.
            if (ContextUtils.isAppInForeground(context) || pushPayload.equals("undefined")) {
                ruleEngineStore.fetchActivityForEvent(eventName, QuadaVanCore.getInstance().appUid, -1, actionCallback);
            } else {
                try {
                    JSONObject jo = new JSONObject(pushPayload);
                    Bundle bundle = new Bundle();
                    Iterator<String> iterator = jo.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        bundle.putString(key, jo.optString(key));
                    }
                    quadaVan.buildEnhancedPushNotification(context, bundle, false);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    ruleEngineStore.fetchActivityForEvent(eventName, QuadaVanCore.getInstance().appUid, -1, actionCallback);
                }
            }

            // Reached on every path except the background notification.
            ruleEngineStore.recordEvent(eventName, QuadaVanCore.getInstance().appUid);
        }

        @Override
        public void onAggregatesUpdate(String aggMap) {
            // Saves the aggregate map with identifier -1 and no callback.
            ruleEngineStore.saveAggregates(aggMap, -1, null);

        }



        /**
         * Passed to getActivity so that an activity has a callback when the app registered none;
         * every event is ignored.
         */
        private static class NoOpActivityCallback implements BKActivityCallback {
            @Override
            public void quadaVanActivityPerformedActionWithParams(BKActivityTypes bkActivityType, Map<String, Object> params) {

            }

            @Override
            public void onActivityCreated(BKActivityTypes bkActivityType) {

            }

            @Override
            public void onActivityDestroyed(BKActivityTypes bkActivityType) {

            }

            @Override
            public void onActivityError(int code) {

            }

            @Override
            public void onActivitySkipped(BKActivityTypes bkActivityType) {

            }
        }
    }

    /**
     * Ignores every inbox event; performAuthActions uses it to start the inbox without a listener.
     */
    public static class NoOpInboxCallback implements InboxCallback {

        @Override
        public void onInboxUpdated() {
        }

        @Override
        public void onInboxLoaded(boolean showMessage) {

        }

        @Override
        public void onMessagesFetched(boolean b, ArrayList<InboxMessage> arrayList, ArrayList<String> newMsgsList, HashMap<String, ArrayList<InboxMessage>> msgAnalytics) {

        }

        @Override
        public void onMessageRead(String msgId) {

        }
    }
}
