/*
 * Central singleton that holds SDK-wide state and routes events, endpoints, push notifications,
 * inbox counts and user-state changes. A static initializer installs hooks so that network,
 * logging and push code can read the user agent, a log tag, session data and notification icons
 * from this class or from the QuadaVan instance. Custom and location events pass through
 * resolveEventSubtype and prepareEvent to the rule engine and journey manager, or wait in
 * queuedRuleEvents until the inbox is loaded. Every accepted event is also recorded through
 * AnalyticsDispatcher in processEvent. Inbox counts combine in-app and push unread totals in the
 * shared notificationCount field. Most static helpers reach the application context through
 * QuadaVan.getBKInstance(), so that instance must already hold a context.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.ads.pojos.BannerAdItem;
import com.quadavan.analytics.AnalyticsDispatcher;
import com.quadavan.apirequests.ApiCredentials;
import com.quadavan.apirequests.ApiCredentialsProvider;
import com.quadavan.apirequests.ApiEndPoints;
import com.quadavan.apirequests.ApiRequestSetup;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.callback.BKInboxActivityCallback;
import com.quadavan.callback.BKMessageReadStatusListener;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.core.log.LogHook;
import com.quadavan.core.network.NetworkHook;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.journeys.JourneyManager;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.pushnotifications.BKNotificationsCountResponseListener;
import com.quadavan.pushnotifications.BKNotificationsResponseListener;
import com.quadavan.push.PushCallbacks;
import com.quadavan.push.PushNotifier;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.utils.AesGcmCipher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ClockUtils;
import com.quadavan.utils.ConfigReader;
import com.quadavan.utils.DataUtils;
import com.quadavan.utils.PreferenceStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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
 * Only one instance exists. It is created lazily by getInstance, because the constructor is
 * private.
 */
public class QuadaVanCore {

	/**
	 * Holds the lazily created singleton. getInstance assigns it before it writes preferences, so
	 * that write can refer back to the same object.
	 */
	private static QuadaVanCore quadaVanInstance;

	public boolean isAuthenticated = true;
	public String context;
	public boolean debugLogsEnabled = false;
	/**
	 * currentPage starts as "Launch" and is replaced by the pageTo value of each recorded
	 * page-view event. pageId is taken from inbox and rewards responses and is sent back in those
	 * requests when isAll is false.
	 */
	public String currentPage = "Launch", pageId, sessionKey;
	public String lastNotificationId;
	/**
	 * Id of the most recently recorded page-view event. processEvent ends it through
	 * dispatchAnalyticsEvent before it records the next page view, so each page view is closed
	 * when the following one begins.
	 */
	private static String lastPageViewEventId = null;
	public final ArrayList<String> pendingEvents;
	public final ArrayList<String> pendingBatch;
	public boolean isFetching = false;
	/**
	 * Both flags are read by createDefaultEvents, and each is cleared once its session event has
	 * been created.
	 */
	public boolean createAppInstallEvent = false;
	public boolean createAppLaunchEvent = false;
	public Map<String, ArrayList<BKBannerPagerView>> bannerPagersByKey = new HashMap<>();


	public final Map<String, BKBannerPagerView> bannerPagerCache = new HashMap<>();
	public final List<BannerAdItem> bannerPojos = new ArrayList<>();
	public BKInboxActivityCallback inboxCallback;
	public JourneyManager journeyManager;


	public boolean isInitialized = false;
	public boolean pendingInitialDispatch = false;

	public RuleEngine ruleEngine;
	/**
	 * Survey codes keyed by rule-engine event key. It is created on first use by
	 * queueRuleEngineEvent and drained one entry per call of processRuleEngineQueue.
	 */
	public HashMap<String, String> ruleEngineQueue;
	public boolean isFromPushNotification = false;
	public boolean isActive = false;
	public boolean isPaused = false;
	public String lastSurveyResponse = "";
	public final Set<String> pendingMessageIds = new HashSet<>();
	public String lastEventName = "";
	public String ruleEventKey = "";
	/**
	 * While this is false, prepareEvent appends event JSON to queuedRuleEvents instead of sending
	 * it, and flushPendingEvents later replays and clears that list.
	 */
	public static boolean isInboxLoaded = false;
	public static ArrayList<String> queuedRuleEvents = new ArrayList<>();

	public String techType = "";

	public String localeCode = "";
	public String appUid = "";
	/**
	 * Set back to 1 by updateUserState and reported under "enabled" by getUserData.
	 */
	public int enabled = 1;
	public int dataOpt = 0;
	public BKActivityCallback activityCallback;
	public BKBannerAdCallback bannerAdCallback;
	public BKUIPrefComponents uiPrefs;
	public boolean showInAppFlag;
	public Bundle extras;
	public View view;
	public String userAgent = null;
	/**
	 * Running total shared by fetchInboxCount and fetchInboxCountForType. getNotificationsCount
	 * resets it before each count.
	 */
	int notificationCount = 0;

	static {

		// Supplies the value built by setUserAgent. It stays null until setUserAgent succeeds.
		NetworkHook.listener = new NetworkHook.NetworkHookListener() {
			@Override
			public String getUserAgent() {
				return QuadaVanCore.getInstance().userAgent;
			}
		};

		LogHook.listener = new LogHook.LogHookListener() {

			// The application label is cached after the first lookup that finds a context. Before
			// that, the tag is the process id.
			private String appLabel;

			@Override
			public String getTag() {
				Context context = getContext();

				if (appLabel == null && context != null) {
					appLabel = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
				}
				String tag = appLabel;

				if (tag != null) {
					return tag;
				} else {
					return String.valueOf(android.os.Process.myPid());
				}

			}

			@Override
			public boolean isDebuggable() {
				return false;
			}
		};

		// Push callbacks. The notification itself is handed to the QuadaVan instance, and the
		// other methods read session and icon data for the notifier.
		PushNotifier.handler = new PushCallbacks() {
			@Override
			public void handlePushNotification(Context context, Bundle extras) {
				QuadaVan bkInstance = QuadaVan.getBKInstance();
				bkInstance.handlePushNotification(context, extras);
			}

			@Override
			public String getSessionEventId(Context context) {
				PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
				// Returns an empty string when no session event id has been stored.
				return preferenceStore.getString("Session_Event_ID", "");
			}

			@Override
			public int getSmallIconColor(Bundle extras, Context context) {
				// Manifest meta-data is checked first. The push extras are consulted only when
				// reading the meta-data throws, so meta-data without the key yields
				// Integer.MIN_VALUE even if the extras carry a color.
				try {
					Bundle bundle = new PackageMetaReader(context).loadAppInfo().getMetaData();
					if (bundle != null && bundle.containsKey("UpshotPushSmallIconColor")) {
						return bundle.getInt("UpshotPushSmallIconColor");
					}
				} catch (Exception e) {
					if (extras.containsKey("UpshotPushSmallIconColor"))
						return extras.getInt("UpshotPushSmallIconColor");
					BKUtilLogger.showExceptionLog(e);
				}
				// Integer.MIN_VALUE is the value meaning that no color was configured.
				return Integer.MIN_VALUE;
			}

			@Override
			public int getSmallIcon(Bundle extras, Context context) {
				try {
					PackageMetaReader packageMetaReader = new PackageMetaReader(context).loadAppInfo();
					Bundle bundle = packageMetaReader.getMetaData();
					if (bundle != null && bundle.containsKey("UpshotPushSmallIcon")) {
						String icon = bundle.getString("UpshotPushSmallIcon");
						if (!TextUtils.isEmpty(icon)) {
							// The meta-data value is treated as a drawable resource name.
							// getIdentifier returns 0 when no such drawable exists, which falls
							// through to Integer.MIN_VALUE.
							int smallIcon = context.getResources().getIdentifier(icon, "drawable",
									packageMetaReader.getPackageName());

							if (smallIcon > 0)
								return smallIcon;
						}
					}
				} catch (Exception e) {
					BKUtilLogger.showExceptionLog(e);
				}
				return Integer.MIN_VALUE;
			}
		};

	}

	/***
	 * This method is used to update the endPoint(url of server) for events and
	 * APIs
	 *
	 * @param context
	 *            used for getting preferenceStore to save the endPoints
	 * @param config
	 *            bundle that provides the endPoints
	 * @param resetToDefault
	 *            ignores the stored endPoints when true
	 */
	public static void setEndPoints(Context context, Bundle config, boolean resetToDefault) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);

		// A stored endpoint wins unless resetToDefault is true. Otherwise the default is used,
		// overridden by a non-empty config value, and then persisted. For example, with
		// resetToDefault false and "endPointApis" already stored, the config bundle is ignored for
		// the API endpoint.
		if (!resetToDefault && preferenceStore.contains("endPointApis")) {
			ApiEndPoints.apiEndPoint = preferenceStore.getString("endPointApis", ApiEndPoints.fallbackApiEndPoint());
		} else {
			applyApiEndPoint(context, config);
		}

		if (!resetToDefault && preferenceStore.contains("endPointEvents")) {
			ApiEndPoints.eventsEndPoint = preferenceStore.getString("endPointEvents", ApiEndPoints.fallbackEventsEndPoint());
		} else {
			ApiEndPoints.eventsEndPoint = ApiEndPoints.defaultEventsEndPoint();
			// Unlike applyApiEndPoint, this value is not trimmed before the empty check, so only
			// null or "" keeps the default.
			if (config.containsKey("events")) {
				String value = config.getString("events");
				if (value != null && !value.equals(""))
					ApiEndPoints.eventsEndPoint = value;
			}
			PreferenceStore.getInstance(context).putString("endPointEvents", ApiEndPoints.eventsEndPoint);
		}
	}

	/**
	 * Builds "package/Label_With_Underscores/versionName[versionCode] " followed by the http.agent
	 * system property. For example, package com.example with label "My App", version 1.2 and code
	 * 5 gives "com.example/My_App/1.2[5] " plus the platform agent. If the package lookup fails,
	 * userAgent keeps its previous value.
	 */
	public static void setUserAgent(Context context) {
		StringBuilder userAgentBuilder = new StringBuilder();
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = context.getApplicationInfo();

		try {
			String pkgName = context.getPackageName();
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);

			String appName = info.loadLabel(pm).toString();
			appName = appName.replaceAll(" ", "_");

			userAgentBuilder.append(pkgName).append('/').append(appName).append('/').append(pi.versionName)
					.append('[').append(pi.versionCode).append("] ").append(System.getProperty("http.agent"));

			getInstance().userAgent = userAgentBuilder.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Private, so every caller must go through getInstance.
	 */
	private QuadaVanCore() {
		pendingEvents = new ArrayList<>();
		pendingBatch = new ArrayList<>();
	}

	/**
	 * Replays queued event JSON in insertion order through sendEventToRuleEngine, removing each
	 * entry through the iterator so the list can change while it is walked. When the engine is
	 * null, sendEventToRuleEngine does nothing, yet the entries are still removed.
	 */
	public static void flushPendingEvents() {
		QuadaVanCore bkInstance = QuadaVanCore.getInstance();
		RuleEngine engine = bkInstance.ruleEngine;

		Iterator<String> iterator = queuedRuleEvents.iterator();
		while (iterator.hasNext()) {
			String params = iterator.next();
			sendEventToRuleEngine(engine, params);
			iterator.remove();
		}

	}

	/**
	 * Prepares request setup first, then sends the stored user info together with this singleton.
	 */
	public static void initJourneys() {
		ApiRequestSetup.setup();
		UserInfoManager infoManager = new UserInfoManager(QuadaVan.getBKInstance().context);
		infoManager.sendUserInfo(null, getInstance());
	}

	public static QuadaVanCore getInstance() {
		if (quadaVanInstance == null) {
			quadaVanInstance = new QuadaVanCore();
			try {
				// quadaVanInstance is already assigned here, so the nested getInstance()
				// returns this new object instead of recursing. appUid still holds its initial
				// value at this point. Any exception from the preference write is dropped so
				// creation still returns the instance.
				PreferenceStore.getInstance(getContext()).putString("bkAppUid", getInstance().appUid);
			} catch (Exception e) {
			}
		}

		return quadaVanInstance;

	}

	/**
	 * Handles one entry per call. HashMap iteration order decides which survey code is taken. Its
	 * key is stored as ruleEventKey before the activity is requested, and the entry is removed
	 * afterwards. Remaining entries wait for later calls.
	 */
	public void processRuleEngineQueue() {
		if (ruleEngineQueue == null) {
			BKUtilLogger.showInfoLog("bk_test", "processRuleEngineQueueData is empty just returning");
			return;
		} else if (ruleEngineQueue.size() > 0) {
			Map.Entry<String, String> entry = ruleEngineQueue.entrySet().iterator().next();
			String ruleEngineEventKey = entry.getKey();
			String surveyCode = entry.getValue();
			QuadaVanCore.getInstance().ruleEventKey = ruleEngineEventKey;
			QuadaVan.getBKInstance().getActivity(surveyCode, null);
			ruleEngineQueue.remove(ruleEngineEventKey);
		} else {
			BKUtilLogger.showInfoLog("bk_test", "processRuleEngineQueueData is empty just returning");
		}
	}

	/**
	 * Resets the API endpoint to the default, overrides it with a non-blank "api" value from the
	 * config, and persists the result under "endPointApis".
	 */
	private static void applyApiEndPoint(Context context, Bundle config) {
		ApiEndPoints.apiEndPoint = ApiEndPoints.defaultApiEndPoint();
		if (config.containsKey("api")) {
			String value = config.getString("api");
			if (value != null && !value.trim().equals("")) {
				ApiEndPoints.apiEndPoint = value;
			}
		}
		PreferenceStore.getInstance(context).putString("endPointApis", ApiEndPoints.apiEndPoint);
	}

	/**
	 * This method is to reset the api endPoint to the default endPoint of
	 * QuadaVan application and save it.
	 *
	 * @param context
	 *            to update default endPoint in shared preference
	 */

	public static void resetEndPoints(Context context) {
		// An empty Bundle has no "api" key, so applyApiEndPoint stores the default. The events
		// endpoint is left untouched.
		Bundle dummy = new Bundle();
		applyApiEndPoint(context, dummy);
	}

	/**
	 * Passes survey rules to the rule engine. Empty input is only logged. Without an engine the
	 * rules are dropped with an error log, and exceptions from the engine are printed and
	 * swallowed.
	 */
	public static void setSurveyRules(String data) {
		if (!TextUtils.isEmpty(data)) {
			BKUtilLogger.showDebugLog("bk_test", "setSurveyRules before rule engine");
			RuleEngine engine = QuadaVanCore.getInstance().ruleEngine;
			if (engine != null) {
				try {
					engine.setSurveyRules(data);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				BKUtilLogger.showErrorLog("bk_test",
						"BK not yet initialized, SurveyRules might not capture " + data);
			}
			BKUtilLogger.showDebugLog("bk_test", "setSurveyRules after rule engine");
		} else {
			BKUtilLogger.showErrorLog("bk", "Provide filter data");
		}
	}

	/**
	 * Clears only the persisted values. The current ApiEndPoints fields keep what they hold.
	 */
	public static void clearEndPoints(Context context) {
		PreferenceStore.getInstance(context).putString("endPointApis", null);
		PreferenceStore.getInstance(context).putString("endPointEvents", null);
	}

	/**
	 * Returns the engine's streak data, or null when no engine exists or the engine throws.
	 */
	public static String getStreakData() {
		BKUtilLogger.showDebugLog("bk_test", "getStreakData before rule engine ");
		RuleEngine engine = QuadaVanCore.getInstance().ruleEngine;
		if (engine != null) {
			try {
				return engine.getStreakData();
			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {
			BKUtilLogger.showErrorLog("bk_test", "BK not yet initialized, getStreakData might not capture ");
		}
		BKUtilLogger.showDebugLog("bk_test", "getStreakData after rule engine");
		return null;
	}

	/**
	 * Each default event is created at most once per setting of its flag. For example, when
	 * subEventNum equals the app-install value and createAppInstallEvent is true, an "AppInstall"
	 * session event is recorded and the flag is cleared. A repeated call then logs only.
	 */
	public void createDefaultEvents(int subEventNum) {
		BKUtilLogger.showDebugLog("createDefaultEvent", "createAppInstallEvent :" + createAppInstallEvent
				+ ", createAppLaunchEvent :" + createAppLaunchEvent + ", subType :" + subEventNum);
		if (subEventNum == BKProperties.BKEventSubType.BK_EVENT_APP_INSTALL.getValue() && createAppInstallEvent) {
			createEvent("AppInstall", BKProperties.BKEventType.BK_EVENT_SESSION,
					BKProperties.BKEventSubType.BK_EVENT_APP_INSTALL.getValue(), null, false);
			createAppInstallEvent = false;
		}

		if (subEventNum == BKProperties.BKEventSubType.BK_EVENT_APP_LAUNCH.getValue() && createAppLaunchEvent) {
			createEvent("AppLaunch", BKProperties.BKEventType.BK_EVENT_SESSION,
					BKProperties.BKEventSubType.BK_EVENT_APP_LAUNCH.getValue(), null, false);
			createAppLaunchEvent = false;
		}
		BKUtilLogger.showDebugLog("createDefaultEvent", "reset createAppInstallEvent :" + createAppInstallEvent
				+ ", createAppLaunchEvent :" + createAppLaunchEvent + ", subType :" + subEventNum);

	}

	/**
	 * Returns the recorded event id. It returns "" when subEventNum is negative or when
	 * processEvent fails to convert the data. A subEventNum of 0 is accepted.
	 */
	public static String createEvent(String eventName, BKProperties.BKEventType eventType, int subEventNum,
	HashMap<String, Object> data, boolean isBackground) {
		String eventId = "";

		if (subEventNum >= 0) {
			QuadaVanCore sharedInstance = QuadaVanCore.getInstance();
			RuleEngine engine = sharedInstance.ruleEngine;

			// Only custom events with a non-empty name, and location events, go to the rule engine
			// through the subtype lookup and prepareEvent path.
			if ((eventType == BKProperties.BKEventType.BK_EVENT_CUSTOM
					&& !TextUtils.isEmpty(eventName))
					|| eventType == BKProperties.BKEventType.BK_EVENT_LOCATION) {

				BKUtilLogger.showDebugLog("bk_test", "createEvent before processEvent");
				// The subtype lookup and the rule-engine submission run inside the
				// fetchEventSubtype callback, not in this method body.
				resolveEventSubtype(eventName, eventType, subEventNum, data, engine);
				BKUtilLogger.showDebugLog("bk_test", "createEvent after processEvent");
			}

			Context appContext = getContext();
			if (engine != null) {
				// For page views the current time in seconds is stored and the engine is told the
				// target page. This reads data.get("pageTo"), so page-view calls need a non-null
				// data map.
				if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW) {
					PreferenceStore pref = PreferenceStore.getInstance(appContext);
					pref.putLong("bkPageViewTime", System.currentTimeMillis() / 1000);
					engine.onPageView((String) data.get("pageTo"), 0l);
				} else if (subEventNum == BKProperties.BKEventSubType.BK_EVENT_ATTRIBUTION.getValue()) {
					engine.onAttribution(data);
				} else if (subEventNum == BKProperties.BKEventSubType.BK_EVENT_APP_LAUNCH.getValue()
						|| subEventNum == BKProperties.BKEventSubType.BK_EVENT_APP_INSTALL.getValue()) {
					engine.onSessionEvent(subEventNum);
				}
			}

			// Recording through the analytics dispatcher happens whether or not a rule engine
			// exists.
			eventId = processEvent(eventName, eventType, subEventNum, data, isBackground);

			// Activity events are dispatched to the server immediately instead of waiting for the
			// regular batch.
			if (eventType == BKProperties.BKEventType.BK_EVENT_ACTIVITY) {
				BKUtilLogger.showInfoLog("bk_test", "dispatching activity events");
				QuadaVan.getBKInstance().dispatchNow(appContext, false, new BKDispatchCallback() {
					@Override
					public void onDispatchComplete(boolean status) {
						BKUtilLogger.showInfoLog("bk_test", "dispatching activity events is completed");
					}
				});

			}
		} else {
			BKUtilLogger.showErrorLog("bk", "Provide subEvent number greater than 0");
		}

		return eventId;
	}

	/**
	 * Returns an empty map when QuadaVan reports that it is not authenticated. Otherwise the
	 * calling thread blocks on the latch until the database callback counts it down, so that
	 * callback must not need this thread in order to run.
	 */
	public Map<String, Object> getUserData(final Context context, Set<String> fieldKeys) {

		final Map<String, Object> userInfoMap = new HashMap<>();

		QuadaVan inst = QuadaVan.getBKInstance();

		if (inst != null && !inst.isBkAuthenticated())
			return userInfoMap;

		UserInfoManager infoManager = new UserInfoManager(context);

		infoManager.loadAppUid();
		DatabaseOperations operations = new DatabaseOperations(context);

		final CountDownLatch latch = new CountDownLatch(1);

		DbCallback callback = new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> dataItemsList, byte statusOfResponse, int operationType) {
				// The latch is counted down even for null or empty results, so await still
				// returns. In that case the map holds only "enabled".
				if (dataItemsList != null) {
					if (dataItemsList.size() > 0) {
						ContentValues item;
						Integer fieldType;
						String fieldKey;
						Object fieldValue;
						Map<String, Object> others = new HashMap<>();
						ApiCredentials sdkProvider = new ApiCredentialsProvider(getContext());
						// the stored values are encrypted with a key built from the app credentials
						String apiKey = String.format("%1$s%2$s%3$s", sdkProvider.getApplicationId(),
								sdkProvider.getAccountId(), sdkProvider.getDeviceId()

						);
						for (int i = 0; i < dataItemsList.size(); i++) {
							item = dataItemsList.get(i);
							fieldType = item.getAsInteger("fieldType");
							fieldKey = item.getAsString("fieldKey");
							fieldValue = item.get("fieldValue");
							try {
								if (fieldValue instanceof String) {
									// Values that are not strings are left as stored. A failed or
									// blank decryption keeps the raw stored value.
									String decodeValue = AesGcmCipher.decrypt(fieldValue.toString(), apiKey).trim();
									if (!TextUtils.isEmpty(decodeValue))
										fieldValue = decodeValue;
								}
							} catch (Exception e) {
							}

							// Fields of type 3 are gathered into a nested map under "others".
							// Every other field is placed at the top level by its key.
							if (fieldType == 3) {
								others.put(fieldKey, fieldValue);
							} else {
								userInfoMap.put(fieldKey, fieldValue);
							}

						}
						if (others.size() > 0) {
							userInfoMap.put("others", others);

						}
						// "appuid" is added only when at least one row was found.
						userInfoMap.put("appuid", appUid);
					}
				}
				latch.countDown();
			}
		};
		operations.fetchUserData(appUid, fieldKeys, -1, callback);
		try {
			latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// "enabled" is added after the wait on every authenticated path, including when no rows
		// came back.
		userInfoMap.put("enabled", enabled);

		return userInfoMap;
	}

	/**
	 * Serialises the event as {"type", "subtype", "timer", "params"}. For example, subtype 5 with
	 * data {score=10} produces params {"score":10}. timer is the value of
	 * AuthManager.getSecondsSinceInit. Null data gives an empty params object.
	 */
	private static void prepareEvent(int subEventNum, BKProperties.BKEventType eventType, HashMap<String, Object> data,
			RuleEngine engine) {

		JSONObject eventObject = new JSONObject();
		try {
			eventObject.put("type", eventType.getValue());
			eventObject.put("subtype", subEventNum);

			eventObject.put("timer", AuthManager.getSecondsSinceInit(getContext()));
			JSONObject paramObject = new JSONObject();

			if (data != null) {
				Set<String> keySet = data.keySet();
				for (String keyVal : keySet) {
					paramObject.put(keyVal, data.get(keyVal));
				}
			}

			eventObject.put("params", paramObject);

			String params = eventObject.toString();

			BKUtilLogger.showInfoLog("bk_test", "prepareEventJsonAndProcessRules isProcessInboxLoaded: " + isInboxLoaded);
			// Until the inbox is loaded, the event is only queued: flushPendingEvents sends it, so
			// the rule engine sees it once.
			if (!isInboxLoaded) {
				BKUtilLogger.showErrorLog("bk", "Provide subEvent number greater than 0");
				queuedRuleEvents.add(params);
			} else {
				sendEventToRuleEngine(engine, params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every static helper here that needs a context goes through this method, so QuadaVan's
	 * context must be set first.
	 */
	public static Context getContext() {

		return QuadaVan.getBKInstance().context;
	}

	/**
	 * Reads the bundled JSON config asset fully and parses it. Closing the ByteArrayOutputStream
	 * has no effect on its buffer, so toByteArray still works after the finally block. A missing
	 * asset or bad JSON propagates as an exception, and the bytes are decoded with the platform
	 * default charset.
	 */
	public static JSONObject readUpshotConfig(Context context) throws IOException, JSONException {
		InputStream stream = context.getAssets().open("UpshotConfig.json");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ConfigReader.copy(stream, baos);
		} finally {
			baos.close();
			stream.close();
		}

		return new JSONObject(new String(baos.toByteArray()));
	}

	/**
	 * Converts the data, records the event and returns its id, or "" when conversion fails. For
	 * page views, for example from currentPage "Launch" with pageTo "Home": the previous page view
	 * is ended, pageFrom "Launch" is added, the event is recorded, and currentPage becomes "Home".
	 */
	public static String processEvent(String eventName, BKProperties.BKEventType eventType, int eventSubType,
	HashMap<String, Object> eventObject, boolean isBackground) {
		Object[] eventData = null;
		String eventId;
		boolean isException = false;
		String pageTo = null;

		if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW) {
			if (!TextUtils.isEmpty(lastPageViewEventId)) {
				dispatchAnalyticsEvent(lastPageViewEventId);
			}
			// Adds pageFrom to the caller's own map, so the caller sees the added key. This needs
			// a non-null map for page views.
			eventObject.put("pageFrom", getInstance().currentPage);
			if (eventObject.containsKey("pageTo")) {
				if (eventObject.get("pageTo") != null)
					pageTo = eventObject.get("pageTo").toString();
			}
		}

		try {
			eventData = DataUtils.toEventData(eventObject, eventType);
		} catch (BKException e) {
			isException = true;
			BKUtilLogger.showErrorLog("bk", e.getMessage());
		} catch (Exception e) {
			isException = true;
			BKUtilLogger.showErrorLog("bk", e.getMessage() == null ? "exception msg =====" : e.getMessage());
		}

		// On conversion failure nothing is recorded and currentPage is unchanged, although the
		// previous page view has already been ended above.
		if (isException) {
			return "";
		}

		AnalyticsDispatcher analyticDispatcher = AnalyticsDispatcher.getInstance(getContext());
		eventId = analyticDispatcher.recordEvent(eventName, eventType, eventSubType, eventData, isBackground);

		if (eventType == BKProperties.BKEventType.BK_EVENT_PAGEVIEW) {
			lastPageViewEventId = eventId;

			if (pageTo != null) {
				getInstance().currentPage = pageTo;

				BKUtilLogger.devV("pageview currentPage updated:" + pageTo);
			} else {
				BKUtilLogger.devV("pageview invalid data, currentPage is null");
			}
		}

		return eventId;
	}

	/**
	 * Requests inbox data for the stored pageId, or for an empty page id when isAll is true. A
	 * response code of 0 with valid JSON delivers the "unreadCount" string. Parse errors and other
	 * codes deliver "Could not fetch data". The listener takes precedence over the global QuadaVan
	 * callback, and nothing is delivered when both are absent.
	 */
	public void getUnreadCount(final Context context, boolean isAll, int type,
							   final BKNotificationsResponseListener listener) {
		ApiCredentialsProvider credentials = new ApiCredentialsProvider(context);
		String pId = "";
		if (!isAll)
			pId = pageId;
		NetworkRequest request = credentials.buildInboxRequest(pId, type);
		NetworkDispatcher.execute(request, new NetworkCallback() {
			@Override
			public void onResponse(int id, String url, int responseCode, Object responseObject, String responseMessage) {
				if (responseCode == 0) {
					try {
						JSONObject jsonObject = new JSONObject(responseObject.toString());
						String pageId = jsonObject.optString("pageId");
						if (!TextUtils.isEmpty(pageId))
							QuadaVanCore.this.pageId = pageId;
						String count = jsonObject.getString("unreadCount");

						if (listener != null) {
							listener.notificationsResponse(count);
						} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
							QuadaVan.getBKInstance().getQuadaVanCallback().notificationsResponse(count);
						}
						BKUtilLogger.showErrorLog("bk_test",
								"rewardsStatus response type::::" + responseCode + " reponse object:::" + responseObject);
					} catch (Exception e) {
						if (listener != null) {
							listener.onErrorReceived("Could not fetch data");
						} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
							QuadaVan.getBKInstance().getQuadaVanCallback().onErrorReceived("Could not fetch data");
						}
					}
					BKUtilLogger.showErrorLog("bk_test",
							"response type::::" + responseCode + " reponse object:::" + responseObject);
				} else {
					if (listener != null) {
						listener.onErrorReceived("Could not fetch data");
					} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
						QuadaVan.getBKInstance().getQuadaVanCallback().onErrorReceived("Could not fetch data");
					}
					BKUtilLogger.showErrorLog("bk_test", " inbox error==" + responseMessage);
				}
			}
		});
	}

	/**
	 * Returns the engine's evaluation, or null for empty input, a missing engine, or an engine
	 * exception.
	 */
	public static String evaluateSurveyResponse(String data) {
		if (!TextUtils.isEmpty(data)) {
			BKUtilLogger.showDebugLog("bk_test", "evaluateSurveyResponse before rule engine :" + data);
			RuleEngine engine = QuadaVanCore.getInstance().ruleEngine;
			if (engine != null) {
				try {
					return engine.evaluateSurveyResponse(data);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				BKUtilLogger.showErrorLog("bk_test",
						"BK not yet initialized, evaluateSurveyResponse might not capture " + data);
			}
			BKUtilLogger.showDebugLog("bk_test", "evaluateSurveyResponse after rule engine");
		}
		return null;
	}

	public void getNotificationsCount(final Context context, int authId, int inboxMessageType,
									  final BKNotificationsCountResponseListener listener) {
		// Reset because both counting paths add into this shared field rather than into a local
		// total.
		notificationCount = 0;
		fetchInboxCount(context, authId, inboxMessageType, listener);
	}

	public static void dispatchAnalyticsEvent(String refId) {

		AnalyticsDispatcher analyticDispatcher = AnalyticsDispatcher.getInstance(getContext());

		analyticDispatcher.endEvent(refId);
	}

	/**
	 * With a null name the given subtype is used straight away. Otherwise the lookup key is the
	 * event name followed by the stored application id, for example "Purchase" plus "app1" gives
	 * "Purchaseapp1". A database error drops the event, while a missing row or a null subtype
	 * falls back to defaultVal.
	 */
	private static void resolveEventSubtype(final String eventName, final BKProperties.BKEventType eventType,
	final int defaultVal, final HashMap<String, Object> data, final RuleEngine engine) {

		if (eventName == null) {
			prepareEvent(defaultVal, eventType, data, engine);
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(eventName);
			try {
				PreferenceStore preferenceStore = PreferenceStore.getInstance(getContext());
				String appIdentifier = preferenceStore.getString("bkApplicationID", "");
				builder.append(appIdentifier);
			} catch (Exception e) {
			}

			DbOperations eventOperations = new DbOperations(getContext());
			eventOperations.fetchEventSubtype(builder.toString(), -1, new DbCallback() {

				@Override
				public void onResult(ArrayList<ContentValues> dataItemsList, byte statusOfResponse, int operationType) {

					if (statusOfResponse != 0) {
						BKUtilLogger.showDebugLog("bk", "fetchEventSubtype: error response from DB for event name:" + eventName);
						return;
					}

					int eventSubtypeNumber = defaultVal;
					if (dataItemsList != null && dataItemsList.size() != 0) {

						ContentValues values = dataItemsList.get(0);
						Integer subtype = values.getAsInteger("eventSubType");
						if (subtype != null)
							eventSubtypeNumber = subtype;
					}

					prepareEvent(eventSubtypeNumber, eventType, data, engine);
				}
			});
		}

	}

	/**
	 * The rule engine processes the event first, then the journey manager. An exception from
	 * either is printed and swallowed, and an engine exception skips the journey manager for that
	 * event.
	 */
	public static void sendEventToRuleEngine(RuleEngine engine, String params) {

		if (engine != null) {
			try {

				engine.processEvent(params);
				getInstance().journeyManager.processEvent(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null name means custom events skip the rule-engine path, since TextUtils.isEmpty(null) is
	 * true. Location events with no name go straight to prepareEvent with the given subtype.
	 */
	public static String createEventWithoutName(BKProperties.BKEventType eventType, int subEventNum,
	HashMap<String, Object> data, boolean isBackground) {

		return createEvent(null, eventType, subEventNum, data, isBackground);
	}

	/**
	 * De-duplicates by payload string. If the payload is already stored, its pooled notification
	 * is removed and the pool is shown again. Otherwise the payload is stored with isLocal set to
	 * 1 when the extras contain "isLocal", and the notification is shown. Extras without a payload
	 * key do nothing.
	 */
	public void storeAndShowPushNotification(final Context context, final Bundle extra, final boolean isFromSDK) {
		BKUtilLogger.showInfoLog("bk_test", "2 pushpayload handlePushNotification:" + extra.getString("bk"));
		if (extra.containsKey("bk")) {
			final String kinesisPushPayload = extra.getString("bk");
			final DbOperations operations = new DbOperations(context);
			DbCallback notificationCallback = new DbCallback() {
				@Override
				public void onResult(ArrayList<ContentValues> dataItemsList, byte statusOfResponse, int operationType) {
					BKUtilLogger.showInfoLog("bk_test", "3 pushpayload handlePushNotification:" + kinesisPushPayload
							+ " , :" + dataItemsList);
					if (dataItemsList != null && !dataItemsList.isEmpty()) {
						PushNotifier.removePooledNotification(extra);
						PushNotifier.showPooledNotification(context);

					} else {
						int isLocal = 0;
						if (extra != null) {
							if (extra.containsKey("isLocal")) {
								isLocal = 1;
							}
						}
						operations.insertPushPayload(kinesisPushPayload, isLocal, -1, null);
						PushNotifier.showNotification(context, extra, isFromSDK);

					}
				}
			};
			operations.fetchPushPayload(-1, kinesisPushPayload, notificationCallback);

		}
	}

	/**
	 * Both "pushPayload" and "userInfo" must be present and non-empty, or the method logs and
	 * returns without calling the block. The block receives true only when the response code is 0.
	 */
	public void sendPushDetails(Context context, Map<String, Object> pushDetails, final BKPushCompletionBlock block) {
		JSONObject jsonDetails = new JSONObject(pushDetails);
		if (jsonDetails.has("pushPayload") && jsonDetails.has("userInfo")) {
			if (jsonDetails.optJSONObject("pushPayload").length() == 0
					|| jsonDetails.optJSONObject("userInfo").length() == 0) {
				LogHook.debug("Bk send push details doesn't contain proper info either in 'pushPayload' or in 'userInfo'");
				return;
			}

			ApiCredentialsProvider apiCredentialsProvider = new ApiCredentialsProvider(context);
			NetworkRequest request = apiCredentialsProvider.buildPushDetailsRequest(context, jsonDetails);

			NetworkDispatcher.execute(request, new NetworkCallback() {
				@Override
				public void onResponse(int responseReference, String url, int responseCode, Object responseObject, String responseMessage) {
					if (block != null)
						block.onBkPushSent(responseCode == 0);
				}
			});
		} else {
			LogHook.debug("Bk send push details doesn't contain either 'pushPayload' or 'userInfo'");
		}
	}

	/**
	 * Sets enabled to 1 and writes a local DeleteUser row with sync state 0 before the request is
	 * sent. On success with state 0, the DeleteUser table is dropped and recreated on the main
	 * thread, which clears that row.
	 */
	private void updateUserState(final Context context, final int state,
	final QuadaVanUserStateCompletion completion) {

		enabled = 1;
		final ApiCredentialsProvider apiCredentialsProvider = new ApiCredentialsProvider(context);
		NetworkRequest request = apiCredentialsProvider.buildUserStateRequest(state);
		// The row is written before the network call, so it exists even if the request fails.
		updateDeleteUserData(context, appUid, state, 0, ClockUtils.now());
		NetworkDispatcher.execute(request, new NetworkCallback() {
			@Override
			public void onResponse(int responseReference, String URL, int responseCode, Object responseObject, String responseMessage) {
				BKUtilLogger.showErrorLog("bk_test", "response type::::" + responseCode + " reponse object:::" + responseObject);
				boolean success = responseCode == 0;
				if (completion != null) {
					completion.userStateCompletion(success);
				} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
					QuadaVan.getBKInstance().getQuadaVanCallback().userStateCompletion(success);
				}

				if (success && state == 0) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							DatabaseOperations o = new DatabaseOperations(context);
							o.dropTable("DeleteUser", 0, null);
							o.execute("CREATE TABLE IF NOT EXISTS DeleteUser(deleteUserUpdatedTime INTEGER , deleteUserAppUid TEXT  PRIMARY KEY , deleteUserMetadata TEXT , deleteUserSyncState INT , deleteUserState INT )",
									0, null);
						}
					});
				}

			}
		});
	}

	/**
	 * Works like getUnreadCount but delivers the response's "data" field instead of "unreadCount".
	 */
	public void fetchRewardsStatus(final Context context, boolean isAll, int type,
								   final BKNotificationsResponseListener listener) {
		ApiCredentialsProvider credentials = new ApiCredentialsProvider(context);
		String pId = "";
		if (!isAll)
			pId = pageId;
		NetworkRequest request = credentials.buildInboxRequest(pId, type);
		NetworkDispatcher.execute(request, new NetworkCallback() {
			@Override
			public void onResponse(int id, String url, int responseCode, Object responseObject, String responseMessage) {
				if (responseCode == 0) {
					try {
						JSONObject jsonObject = new JSONObject(responseObject.toString());
						String pageId = jsonObject.optString("pageId");
						if (!TextUtils.isEmpty(pageId))
							QuadaVanCore.this.pageId = pageId;
						String userPoints = jsonObject.getString("data");

						if (listener != null) {
							listener.notificationsResponse(userPoints);
						} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
							QuadaVan.getBKInstance().getQuadaVanCallback().notificationsResponse(userPoints);
						}
						BKUtilLogger.showErrorLog("bk_test",
								"rewardsStatus response type::::" + responseCode + " reponse object:::" + responseObject);
					} catch (Exception e) {
						if (listener != null) {
							listener.onErrorReceived("Could not fetch data");
						} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
							QuadaVan.getBKInstance().getQuadaVanCallback().onErrorReceived("Could not fetch data");
						}
					}
					BKUtilLogger.showErrorLog("bk_test",
							"response type::::" + responseCode + " reponse object:::" + responseObject);
				} else {
					if (listener != null) {
						listener.onErrorReceived("Could not fetch data");
					} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
						QuadaVan.getBKInstance().getQuadaVanCallback().onErrorReceived("Could not fetch data");
					}
					BKUtilLogger.showErrorLog("bk_test", " inbox error==" + responseMessage);
				}
			}
		});
	}

	/**
	 * Uses state 0, the state that resets the DeleteUser table after a successful response.
	 */
	public void updateUserStateForAll(final Context context, final QuadaVanUserStateCompletion completion) {
		updateUserState(context, 0, completion);
	}

	/**
	 * Inserts or updates the DeleteUser row keyed by appUid. The database result is only logged.
	 */
	public void updateDeleteUserData(final Context context, final String appUid, int deleteUserState,
	int deleteUserSyncState, long updatedTime) {

		DatabaseOperations operations = new DatabaseOperations(context);
		ContentValues updated = new ContentValues();
		updated.put("deleteUserUpdatedTime", updatedTime);
		updated.put("deleteUserAppUid", appUid);
		updated.put("deleteUserState", deleteUserState);
		updated.put("deleteUserSyncState", deleteUserSyncState);

		operations.upsertDeleteUser(-1, appUid, updated, new DbCallback() {

			@Override
			public void onResult(ArrayList<ContentValues> dataItemsList, byte statusOfResponse, int operationType) {
				LogHook.debug("Bk updateOrInsertDeleteUserData resp : " + statusOfResponse);
			}
		});

	}

	/**
	 * Delegates to AuthManager, which reports back through the listener.
	 */
	public void markMessageRead(Context context, String messageId, final BKMessageReadStatusListener listener) {
		AuthManager authManager = new AuthManager(context);
		authManager.markMessageRead(context, messageId, listener);
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Only persists the type. The techType field is not changed here.
	 */
	public void setTechnologyType(Context context, String type) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		preferenceStore.putString("bkTechnologyType", type);

	}

	/**
	 * A repeated eventKey replaces the earlier survey code, so at most one code is kept per key.
	 */
	public void queueRuleEngineEvent(String eventKey, String surveyCode) {
		if (ruleEngineQueue == null)
			ruleEngineQueue = new HashMap<>();

		ruleEngineQueue.put(eventKey, surveyCode);
	}

	/**
	 * Returns without any callback when QuadaVan has no instance. OnlyPushNotifications counts
	 * only push unread messages, OnlyInAppNudges counts only in-app messages, and any other type
	 * adds both. For example, three in-app messages with two unread plus a push count of "4"
	 * report 6.
	 */
	private void fetchInboxCount(final Context context, final int authId, final int messageType,
								 final BKNotificationsCountResponseListener listener) {
		final QuadaVan quadaVan = QuadaVan.getBKInstance();
		if (quadaVan == null) {
			return;
		}
		if (messageType == BKProperties.BKInboxMessageType.OnlyPushNotifications.getValue()) {
			fetchInboxCountForType(context, authId, listener);

		} else {
			BKInboxAccessListener bkInboxAccessListener;
			bkInboxAccessListener = new BKInboxAccessListener() {
				@Override
				public void onMessagesAvailable(List<HashMap<String, Object>> messages) {
					try {
						JSONArray mainJsonArray = new JSONArray();
						JSONObject dataJsonObject = null;
						for (HashMap<String, Object> hashmap : messages) {
							dataJsonObject = new JSONObject();
							for (Map.Entry<String, Object> entry : hashmap.entrySet()) {
								try {

									String mapKey = entry.getKey();
									if (mapKey.equalsIgnoreCase("activities")) {
										JSONArray activityList = new JSONArray();
										List<HashMap> mapObject = (List<HashMap>) entry.getValue();
										for (HashMap item : mapObject) {
											JSONObject activityObject = new JSONObject();
											for (Map.Entry<String, Object> activityEntry : (Set<Map.Entry>) item.entrySet()) {
												activityObject.put(activityEntry.getKey(), activityEntry.getValue());
											}
											activityList.put(activityObject);
										}

										dataJsonObject.put(mapKey, activityList);
									} else {
										Object value = entry.getValue();
										dataJsonObject.put(mapKey, value);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mainJsonArray.put(dataJsonObject);
						}

						BKUtilLogger.showErrorLog("bk_test", "Meesages" + messages.toString());

						// Only the first activity's "read" value decides whether a message is
						// unread. A missing or non-Integer value is ignored by the inner catch.
						for (int i = 0; i < messages.size(); i++) {
							List<HashMap> activityList = (List<HashMap>) messages.get(i).get("activities");
							HashMap messagesHashMap = activityList.get(0);
							try {
								if ((Integer) messagesHashMap.get("read") == 0) {
									notificationCount++;
								}
							} catch (Exception e) {
							}
						}
						if (messageType == BKProperties.BKInboxMessageType.OnlyInAppNudges.getValue()) {
							if (listener != null) {
								listener.notificationsCount(notificationCount);
							} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
								QuadaVan.getBKInstance().getQuadaVanCallback().notificationsCount(notificationCount);
							}
						} else {
							// The push count is added to the in-app total already held in
							// notificationCount before it is reported.
							fetchInboxCountForType(context, authId, listener);
						}

					} catch (Exception e) {
					}
				}
			};
			quadaVan.fetchInboxInfo(bkInboxAccessListener);
		}

	}

	/**
	 * Reuses getUnreadCount with isAll true and authId as the request type. A non-numeric count
	 * leaves the total unchanged but still reports it. Errors are ignored, so the caller gets no
	 * count in that case.
	 */
	private void fetchInboxCountForType(Context context, int authId,
										final BKNotificationsCountResponseListener listener) {
		BKNotificationsResponseListener countListener = new BKNotificationsResponseListener() {
			@Override
			public void notificationsResponse(Object result) {
				try {
					Integer messagesCount = Integer.parseInt((String) result);
					notificationCount = notificationCount + messagesCount;
				} catch (Exception e) {
				}
				try {
					if (listener != null) {
						listener.notificationsCount(notificationCount);
					} else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
						QuadaVan.getBKInstance().getQuadaVanCallback().notificationsCount(notificationCount);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onErrorReceived(Object result) {
			}
		};
		getUnreadCount(context, true, authId, countListener);
	}

	/**
	 * loadAppInfo must run before getMetaData or getPackageName, which otherwise return null.
	 */
	private static class PackageMetaReader {
		private Context context;
		private String packageName;
		private Bundle metaData;

		public PackageMetaReader(Context context) {
			this.context = context;
		}

		public PackageMetaReader loadAppInfo() {
			packageName = context.getPackageName();
			ApplicationInfo appInfo = null;
			try {
				// GET_META_DATA is needed so that ApplicationInfo.metaData is populated.
				appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {

			}
			metaData = appInfo.metaData;
			return this;
		}

		public Bundle getMetaData() {
			return metaData;
		}

		public String getPackageName() {
			return packageName;
		}
	}

}
