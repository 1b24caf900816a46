package com.quadavan;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quadavan.activity.ads.AdsManager;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.badges.BadgeParser;
import com.quadavan.activity.trivia.pojos.TriviaGrade;
import com.quadavan.activity.tutorials.TutorialCallbackHandler;
import com.quadavan.activity.visualinbox.BKVisualInboxMessagesActivity;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.analytics.AnalyticsDispatcher;
import com.quadavan.apirequests.TriviaGradesParser;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKBadgeAccessListener;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.BKCampaignDetailsLoadedCallback;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.callback.BKInboxActivityCallback;
import com.quadavan.callback.BKMessageReadStatusListener;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanCallback;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.core.log.LogHook;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.ContentStore;
import com.quadavan.inbox.BKInboxActivity;
import com.quadavan.inbox.InboxManager;
import com.quadavan.journeys.JourneyManager;
import com.quadavan.location.LocationTracker;
import com.quadavan.pushnotifications.BKNotificationsCountResponseListener;
import com.quadavan.pushnotifications.BKNotificationsResponseListener;
import com.quadavan.pushnotifications.PushNotificationHandler;
import com.quadavan.rewards.BKRewardsResponseListener;
import com.quadavan.rewards.RewardsManager;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ConfigReader;
import com.quadavan.utils.DataUtils;
import com.quadavan.utils.PreferenceStore;
import com.quadavan.utils.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public entry point of the SDK. All calls go through the single instance returned by
 * getBKInstance. Most methods need a valid context, and many also need isAuthenticated to be set.
 */
public class QuadaVan extends BaseQuadaVan {
	public static final String BK_IAP_ITEM_ID = "itemId";
	public static final String BK_IAP_ITEM_CATEGORY = "itemCat";
	public static final String BK_IAP_ITEM_SUB_CATEGORY = "itemSubCat";
	public static final String BK_IAP_ITEM_CURRENCY = "itemCurrency";
	public static final String BK_IAP_ITEM_PRICE = "itemPrice";
	public static final String BK_IAP_ITEM_QUANTITIY = "itemQuantitiy";
	public static final String BK_IAP_ITEM_PURCHASED_TOTAL = "itemPurchaseTotal";
	public static final String BK_IAP_ITEM_PURCHASED_STATE = "itemPurchaseState";
	public static final String BK_IAP_ITEM_PURCHASED_DATE = "itemPurchaseDate";
	public static final String BK_CURRENT_PAGE = "pageTo";
	public static final String BK_HEATMAP_X = "heatmapX";
	public static final String BK_HEATMAP_Y = "heatmapY";
	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static final QuadaVan instance = new QuadaVan();
	public static final String BK_PERMISSIONS = "BK_Permissions";
	public static final String BK_LOLLIPOP_NOTIFICATION_ICON = "UpshotPushSmallIcon";
	public static final String BK_BELOW_LOLLIPOP_NOTIFICATION_ICON = "belowLollipopNotificationSmallIcon";

	public static final String BK_LOLLIPOP_NOTIFICATION_ICON_BG_COLOR = "UpshotPushSmallIconColor";
	public static final String BK_UPSHOT_PUSH_SMALL_ICON = "UpshotPushSmallIcon";
	public static final String BK_UPSHOT_PUSH_SMALL_ICON_COLOR = "UpshotPushSmallIconColor";
	private QuadaVanCallback quadaVanCallback;
	private BKCampaignDetailsLoadedCallback campaignDetailsCallback;
	private BKMessageReadStatusListener readStatusCallback;
	private RewardsManager rewardsManager;
	private AuthManager authManager;

	private QuadaVan() {

	}

	/**
	 * Removes every pending badge from the store, then empties the preference set and the pending
	 * message ids, so nothing from the previous session carries over.
	 */
	private static void clearPendingBadges(Context context) {
		Set<String> pendingBadgeList = PreferenceStore.getInstance(context).getStringSet(
				"PendingBadges");
		ContentStore store = new ContentStore(context);
		for (String badgeCampId : pendingBadgeList) {
			store.removePendingBadge(badgeCampId);
		}
		PreferenceStore.getInstance(context).putStringSet("PendingBadges", Collections.<String>emptySet());
		QuadaVanCore.getInstance().pendingMessageIds.clear();
	}

	private static void enableAppLaunchEvent() {
		QuadaVanCore.getInstance().createAppLaunchEvent = true;
	}

	/**
	 * Convenient method to check whether BK is ready for any operation
	 *
	 * @return boolean - True, if BK is ready for any operation False, if BK is
	 * not ready
	 */
	private boolean checkReadiness() {
		// Checks run in this order and only the first failure is logged. A zero enabled flag
		// blocks operations, and so does a dataOpt of exactly 1; any other dataOpt passes.
		boolean isReadyForOperation = false;
		if (!validateContext()) {
			BKUtilLogger.showErrorLog("bk", "BK context is not valid.");
		} else if (!QuadaVanCore.getInstance().isAuthenticated) {
			BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
		} else if (QuadaVanCore.getInstance().enabled == 0) {
			BKUtilLogger.showErrorLog("bk", "BK USER_INFO_APPUID_STATE is inactive");
		} else if (QuadaVanCore.getInstance().dataOpt == 1) {
			BKUtilLogger.showErrorLog("bk", "BK DATA_OPT_STATE is active i.e "
					+ QuadaVanCore.getInstance().dataOpt);
		} else {
			isReadyForOperation = true;
		}
		return isReadyForOperation;
	}

	/**
	 * Initialize QuadaVan SDK APIs.
	 *
	 * @param context - Calling activity Context or Application Context.
	 * @param bundle  - Bundle object holding key-value pairs.
	 */
	public static void initialiseQuadaVan(Context context, Bundle bundle, BKAuthCallback
			authCallback) {
		// Fallback receiver for errors when no authCallback is passed. Errors go to authCallback
		// if it is set, otherwise to the registered QuadaVanCallback, otherwise nowhere.
		BKAuthCallback quadaVanCallback = getBKInstance().getQuadaVanCallback();
		if (context == null) {
			BKUtilLogger.showErrorLog("bk", "context null");
			if (authCallback != null) {
				authCallback.onAuthenticationError("Invalid parameters");
			} else {
				if (quadaVanCallback != null) {
					quadaVanCallback.onAuthenticationError("Invalid parameters");
				}
			}
			return;
		}

		QuadaVan bk = QuadaVan.instance;
		// The context is stored before the bundle is checked, so it is kept even when the bundle
		// turns out to be null.
		bk.setupContext(context);

		if (bundle == null) {
			BKUtilLogger.showErrorLog("bk", "Invalid parameters");
			if (authCallback != null) {
				authCallback.onAuthenticationError("Invalid parameters");
			} else {
				if (quadaVanCallback != null) {
					quadaVanCallback.onAuthenticationError("Invalid parameters");
				}
			}
			return;
		}
		QuadaVanCore.setUserAgent(context);

		// Marks the session as started before authentication runs, but only when both keys are
		// present in the bundle.
		if (bundle.containsKey("bkApplicationOwnerID") && bundle.containsKey("bkApplicationID")) {
			QuadaVanCore.getInstance().isAuthenticated = true;
		}

		QuadaVanCore.setEndPoints(context, bundle, false);
		QuadaVanCore.isInboxLoaded = false;
		boolean isInternal = bundle.getBoolean("bkInitHappensDueToSDKOperation", false);
		// Init triggered by the SDK itself, rather than by the app, suppresses in-app display.
		QuadaVanCore.getInstance().showInAppFlag = !isInternal;

		new UserInfoManager(context).loadAppUid();

		/*
		 * Checking sesson ID
		 */
		if (bundle.containsKey("bkApplicationLaunchOptions")) {
			String value = bundle.getString("bkApplicationLaunchOptions");
			String sessionEventId = PreferenceStore.getInstance(context).getString("Session_Event_ID",
					"");
			if (value != null && value.equals(sessionEventId)) {
				BKUtilLogger.showErrorLog("bk_test", "Session already exists");
				if (authCallback != null) {
					authCallback.onAuthenticationError("Session already exists");
				} else {
					if (quadaVanCallback != null) {
						quadaVanCallback.onAuthenticationError("Session already exists");
					}
				}
				return;
			}
		}
		// Order matters here: pending badges are cleared first, then authentication starts, and
		// only after authenticate returns is the app launch event enabled.
		clearPendingBadges(context);
		bk.authenticate(bundle, authCallback, context);
		enableAppLaunchEvent();
	}

	/**
	 * callback to be called when tutorials or heatmaps are presented
	 *
	 * @param data - is a hashmap contains the details
	 */
	public void activityPresentedCallback(HashMap data) {
		TutorialCallbackHandler.getInstance().onActivityPresented(data, context);
	}

	/**
	 * callback to be called when tutorials or heatmaps are redirected
	 *
	 * @param data - is a hashmap contains the details
	 */
	public void activityRedirectionCallback(HashMap data) {
		TutorialCallbackHandler.getInstance().onActivityRedirected(data, context);
	}

	/**
	 * callback to be called when tutorials or heatmaps are get responed
	 *
	 * @param data - is a hashmap contains the details
	 */
	public void activityRespondCallback(HashMap data) {
		TutorialCallbackHandler.getInstance().onActivityResponded(data, context);
	}

	/**
	 * callback to be called when tutorials or heatmaps are skipped
	 *
	 * @param data - is a hashmap contains the details
	 */
	public void activitySkipCallback(HashMap data) {
		TutorialCallbackHandler.getInstance().onActivitySkipped(data, context);
	}

	/**
	 * Api to provide configurable push notifications
	 *
	 * @param context  Application context
	 * @param payload  notification payload
	 * @param openMain true QuadaVan takes care of intents provided in payload
	 */
	public void buildEnhancedPushNotification(final Context context, final Bundle payload, boolean openMain) {
		QuadaVanCore.getInstance().storeAndShowPushNotification(context, payload, openMain);
	}

	/**
	 * Use this API for creating an activity close event when event id corresponding to
	 * an activity open event is produced by the method
	 * createEvent(String name, HashMap<String, Object> data, boolean saveLastOpenEvent)
	 */
	public void closeEvent(String eventID) {
		if (!validateContext()) {
			return;
		}
		if (!TextUtils.isEmpty(eventID)) {
			QuadaVanCore.dispatchAnalyticsEvent(eventID);
		} else {
			BKUtilLogger.showInfoLog("bk", "EventID cannot be null");
		}
	}

	/**
	 * To close an event with additional data. The event type is taken from the
	 * suffix of the event id.
	 *
	 * @param eventID - id returned when the event was created
	 * @param data    - data to be attached to the close event
	 */
	public void closeEvent(String eventID, HashMap<String, Object> data) {
		if (!validateContext()) {
			return;
		}
		if (TextUtils.isEmpty(eventID)) {
			BKUtilLogger.showInfoLog("bk", "EventID cannot be null. Provide a valid eventID");
			return;
		}
		// The event type comes from the id suffix: "x$c" is custom, "x$p" is a page view, "x$i" is
		// an in-app purchase. Any other suffix passes a null type.
		BKProperties.BKEventType eventType;
		if (eventID.endsWith("$c")) {
			eventType = BKProperties.BKEventType.BK_EVENT_CUSTOM;
		} else if (eventID.endsWith("$p")) {
			eventType = BKProperties.BKEventType.BK_EVENT_PAGEVIEW;
		} else if (eventID.endsWith("$i")) {
			eventType = BKProperties.BKEventType.BK_EVENT_IN_APP_PURCHASE;
		} else {
			eventType = null;
		}
		try {
			Object[] payload = DataUtils.toEventPayload(DataUtils.validatePayload(data), eventType);
			AnalyticsDispatcher.getInstance(context).closeEventWithPayload(eventID, payload);
		} catch (InvalidPayloadException e) {
			BKUtilLogger.showErrorLog("bk", "Payload invalid. Please refer documentation.");
		}
	}

	/**
	 * To create attribution event and handle attributes.
	 *
	 * @param payload - is a hashmap contains the details.
	 */
	public String createAttributionEvent(HashMap<String, String> payload) {
		String eventID = null;
		if (!checkReadiness()) {
			return eventID;
		}
		BKProperties.BKEventType eventType = BKProperties.BKEventType.BK_EVENT_SESSION;
		int eventSubType = BKProperties.BKEventSubType.BK_EVENT_ATTRIBUTION.getValue();
		if (payload == null) {
			BKUtilLogger.showErrorLog("bk", "While creating attribution data, data should not be empty");
			return null;
		} else {
			// All four keys must be present and non-empty. Any missing one returns null before an
			// event is created or attributes are saved.
			if (TextUtils.isEmpty(payload.get("attributionSource"))) {
				BKUtilLogger.showErrorLog("bk", "Attribution Source should not be empty");
				return null;
			}
			if (TextUtils.isEmpty(payload.get("utm_source"))) {
				BKUtilLogger.showErrorLog("bk", "utm Source should not be empty");
				return null;
			}
			if (TextUtils.isEmpty(payload.get("utm_medium"))) {
				BKUtilLogger.showErrorLog("bk", "utm medium should not be empty");
				return null;
			}
			if (TextUtils.isEmpty(payload.get("utm_campaign"))) {
				BKUtilLogger.showErrorLog("bk", "utm campaign should not be empty");
				return null;
			}
			HashMap<String, Object> hMap = new HashMap<>();
			Iterator<HashMap.Entry<String, String>> itr = payload.entrySet().iterator();
			while (itr.hasNext()) {
				HashMap.Entry<String, String> entry = itr.next();
				hMap.put(entry.getKey(), entry.getValue());
			}
			// If validation fails, the unvalidated copy is still used for the event.
			try {
				hMap = DataUtils.validatePayload(hMap);
			} catch (Exception e) {
				//ignore
			}
			// Attribution is sent as a session event with an empty name, and then the same map is
			// stored as user attributes.
			eventID = QuadaVanCore.createEvent("", eventType, eventSubType, hMap, false);
			sendAttributionData(hMap);
		}
		return eventID;
	}

	public String createEvent(String name, HashMap<String
			, Object> data, boolean saveLastOpenEvent) {
		if (!checkReadiness()) {
			return null;
		}
		// The name is sanitized before it is validated, so the name that gets checked and recorded
		// is the sanitized one.
		name = DataUtils.sanitizeEventName(name);
		if (!DataUtils.isValidEventName(name)) {
			BKUtilLogger.showInfoLog("bk_test", "createEvent 2 isProcessInboxLoaded: " +
					"" + QuadaVanCore.isInboxLoaded);
			return null;
		}
		BKProperties.BKEventType eventType;
		int eventSubType = 0;
		boolean isNativePageView = name.equals("pageViewNative");
		boolean isWebPageView = name.equals("pageViewWeb");
		// Page view events must carry "pageTo" (BK_CURRENT_PAGE). Custom events get an empty map
		// instead of null, and their subtype stays 0.
		if ((isNativePageView) || (isWebPageView)) {
			eventType = BKProperties.BKEventType.BK_EVENT_PAGEVIEW;

			if (data == null || (!data.containsKey("pageTo"))) {
				BKUtilLogger.showErrorLog("bk", "PageView Event's data should contain " +
						"BK_CURRENT_PAGE key.");
				return null;
			}
			if (isNativePageView) {
				eventSubType = BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_NATIVE
						.getValue();
			} else if (isWebPageView) {
				eventSubType = BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_WEB
						.getValue();
			}
		} else {
			if (data == null) {
				data = new HashMap<String, Object>();
			}
			eventType = BKProperties.BKEventType.BK_EVENT_CUSTOM;
		}

		// If validation fails, the event is still created with the original data.
		try {
			data = DataUtils.validatePayload(data);
		} catch (Exception e) {
			BKUtilLogger.showInfoLog("bk_test", "createEvent 3 isProcessInboxLoaded: " + QuadaVanCore.isInboxLoaded);
		}
		return QuadaVanCore.createEvent(name, eventType, eventSubType, data, saveLastOpenEvent);
	}

	/**
	 * Call this method any time location updates happen
	 *
	 * @param latitude
	 * @param longitude
	 */

	public String createLocationEvent(double latitude, double longitude) {
		if (!validateContext()) {
			return "";
		}
		if (!QuadaVanCore.getInstance().isAuthenticated) {
			BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
			return null;
		}
		HashMap<String, Object> data = new HashMap<>();
		data.put("latitude", latitude);
		data.put("longitude", longitude);
		return QuadaVanCore.createEventWithoutName(BKProperties.BKEventType.BK_EVENT_LOCATION, BKProperties.BKEventSubType.BK_EVENT_LOCATION.getValue(), data, false);
	}

	public void createWorkScheduler(Context context) {
		// Cancelling by tag first leaves at most one pending job. It runs once, no earlier than 30
		// minutes from now, and only when a network connection is available.
		WorkManager.getInstance(context).cancelAllWorkByTag("bkPushJob");
		Constraints constraints = new Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED).build();
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BKPushWorker.class).addTag("bkPushJob").
				setConstraints(constraints)
				.setInitialDelay(30L, TimeUnit.MINUTES).
						build();
		WorkManager.getInstance(context).enqueue(workRequest);
	}

	/**
	 * Marks user for deletion
	 *
	 * @param context
	 * @param listener
	 */
	public void disableUser(Context context, QuadaVanUserStateCompletion listener) {
		// If the SDK is not authenticated, neither the listener nor the registered callback is
		// ever called.
		if (isBkAuthenticated()) {
			// appUid is reloaded before the check. An empty appUid reports success at once, with
			// no user state update and no app disable.
			new UserInfoManager(context).loadAppUid();
			if (TextUtils.isEmpty(QuadaVanCore.getInstance().appUid)) {
				LogHook.debug("appuid is empty so nothing todo, just returning with success " +
						"callback");
				if (listener != null) {
					listener.userStateCompletion(true);
				} else if (getBKInstance().getQuadaVanCallback() != null) {
					getBKInstance().getQuadaVanCallback().userStateCompletion(true);
				}
				return;
			}
			QuadaVanCore.getInstance().updateUserStateForAll(context, listener);
			if (authManager != null) {
				authManager.disableAppDelayed(context, true, true, true);
			}
		} else {
			LogHook.debug("Unable to set out " +
					"out. " +
					"BK is not authenticated yet.");
		}
	}

	/**
	 * To dispatch the stored event to server on demand.
	 *
	 * @param context - context.
	 */
	public void dispatchNow(Context context, boolean getStatus,
	                        BKDispatchCallback eventDispatchCallback) {
		if (!validateContext()) {
			return;
		}

		// Both initial dispatch flags are cleared before the dispatch is requested.
		QuadaVanCore.getInstance().isInitialized = false;
		QuadaVanCore.getInstance().pendingInitialDispatch = false;
		AnalyticsDispatcher.getInstance(context).dispatchNow(
				eventDispatchCallback, getStatus);
	}

	/**
	 * Fetch inbox info this api allow developer to check inbox items available
	 *
	 * @param listener callback to be triggered when info is available
	 */
	public void fetchInboxInfo(final BKInboxAccessListener listener) {
		if (!validateContext()) {
			return;
		} else if (!QuadaVanCore.getInstance().isAuthenticated) {
			BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
			return;
		}

		BKUtilLogger.showInfoLog("bk_test", "fetchInboxInfo available:");
		String appUid = QuadaVanCore.getInstance().appUid;
		ContentStore store = new ContentStore(context);
		// The number is the completion code passed through to the callback. A null result is
		// replaced with an empty list, so a receiver always gets a list.
		store.fetchInboxMessages(appUid, 1212121, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> list, byte statusCode, int completionCode) {
				if (list == null) {
					list = new ArrayList<>();
					BKUtilLogger.showInfoLog("bk_test", "No messages to display'");
				}
				// Messages are built only when someone will receive them.
				if (listener != null || QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
					deliverInboxMessages(list, listener);
				}
			}
		});
	}

	/**
	 * Get AdView
	 *
	 * @param context      - context.
	 * @param activityType - type of the activity to show
	 * @param actId        - activity identifier
	 */
	public void getActivity(Context context, BKActivityTypes activityType, String actId) {
		if (validateActivityRequest(context, activityType)) {
			return;
		}
		// Clears callbacks left over from earlier requests, so a custom ad reaches only the
		// registered QuadaVanCallback.
		QuadaVanCore.getInstance().bannerAdCallback = null;
		QuadaVanCore.getInstance().activityCallback = null;
		if (BKActivityTypes.ACTIVITY_CUSTOM_AD == activityType) {
			presentBannerAd(context, activityType, actId, null);
		} else {
			presentActivity(context, activityType, actId);
		}
	}

	/**
	 * To get All the badges in one callback
	 *
	 * @param badgeAccessListener - callback that gives badges list
	 */
	public void getBadges(final BKBadgeAccessListener badgeAccessListener) {
		if (!validateContext()) {
			return;
		}
		if (!QuadaVanCore.getInstance().isAuthenticated) {
			BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
			return;
		}
		ContentStore store = new ContentStore(context);
		int completionCode = 11112;
		// With no stored badges both lists come back empty. Only a failed query gets no call; it is
		// only logged.
		store.fetchBadges(completionCode, new DbCallback() {
			@Override
			public void onResult(final ArrayList<ContentValues> list, byte statusCode, int completionCode) {
				if (statusCode == 0) {
					HashMap<String, List<HashMap<String, Object>>> badgesList =
							BadgeParser.parseBadges(context, list);
					if (badgeAccessListener != null) {
						badgeAccessListener.onBadgesAvailable(badgesList);
					} else {
						if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
							QuadaVan.getBKInstance().getQuadaVanCallback().onBadgesAvailable(badgesList);
						} else {
							BKUtilLogger.showErrorLog("bk_test", "set the listener to get " +
									"callback");
						}
					}
				} else {
					BKUtilLogger.showErrorLog("bk_test", "Badges data not available:" + list);
				}
			}
		});
	}

	public void getNotifications(final Context context, boolean defaultServerTimeZone, int pageId,
	                             BKNotificationsResponseListener notificationsResponseListener) {
		QuadaVanCore.getInstance().fetchRewardsStatus(context, defaultServerTimeZone,
				pageId, notificationsResponseListener);
	}

	/**
	 * Get details of a particular reward
	 *
	 * @param context
	 * @param programId
	 * @param rewardsResponseListener
	 */
	public void getRewardDetailsForProgramId(final Context context, String programId,
	                                         BKRewardsResponseListener rewardsResponseListener) {
		getRewardsManager().getRewardDetails(context, programId, rewardsResponseListener);
	}

	/**
	 * Get details of all previous redemption of a user for the particular reward Id
	 *
	 * @param context                 - application context
	 * @param programId               - Id of the reward for which details need to be fetched
	 * @param pageId                  - pageid for paging
	 * @param rewardsResponseListener - callback to receive the response back
	 */
	public void getRewardHistoryForProgramId(Context context, String programId, int pageId,
	                                         BKRewardsResponseListener rewardsResponseListener) {
		getRewardsManager().getRewardHistory(context, programId, pageId, rewardsResponseListener);
	}

	/**
	 * Get status of all rewards configured for a user
	 *
	 * @param context                 - application context
	 * @param rewardsResponseListener - callback to receive the response back
	 */
	public void getRewardsStatusWithCompletionBlock(Context context,
	                                                BKRewardsResponseListener rewardsResponseListener) {
		getRewardsManager().getRewardsStatus(context, rewardsResponseListener);
	}

	/**
	 * Get SDK version
	 */
	public String getSdkVersion() {
		BKUtilLogger.showInfoLog("bk_test", "BK SDK Version: 1.7.0.0");
		return "1.7.0";
	}

	public String getStreakData() {
		String streakData = "";
		try {
			streakData = QuadaVanCore.getStreakData();
		} catch (Exception e) {
			//ignore
		}
		return streakData;
	}

	/**
	 * Get no. of unread push notifications to the user for all apps
	 *
	 * @param context                        - application context
	 * @param bkNotificationIntentFlags      - notification intent flags
	 * @param notificationCountResponseListener - callback to receive the response back
	 */
	public void getUnreadNotificationsCount(Context context, int bkNotificationIntentFlags,
	                                        BKNotificationsCountResponseListener notificationCountResponseListener) {
		QuadaVanCore.getInstance().getNotificationsCount(context, 1, bkNotificationIntentFlags, notificationCountResponseListener);
	}

	/**
	 * To get User Info data, returns synchronously and instantly
	 *
	 * @return Map of key value - userDetails.
	 */
	public Map<String, Object> getUserDetails(Set<String> keys) {
		// Returns an empty map, not null, before init.
		if (context == null) {
			BKUtilLogger.showErrorLog("bk", "BK not yet initialized");
			return new HashMap();
		}
		Map<String, Object> userDetails = QuadaVanCore.getInstance().getUserData(context,
				keys);
		return userDetails;
	}

	/**
	 * get the user id in BK shared preference.
	 *
	 * @return - user id
	 */
	public String getUserId(Context context) {
		return PreferenceStore.getInstance(this.context).getString("bkAppUid", "");
	}

	/**
	 * To handle push notification.
	 *
	 * @param context - context.
	 * @param bundle  - should not be null.
	 */
	public void handlePushNotification(Context context, Bundle bundle) {
		if (bundle == null) {
			BKUtilLogger.showErrorLog("bk", "Invalid parameters");
			return;
		} else {
			// An existing context is kept. The given one is used only if none is set yet.
			if (this.context == null) {
				setupContext(context);
			}
			BKUtilLogger.showInfoLog("bk_test", "pushpayload handlePushNotification:" + bundle);
			// The payload is handled 3000 ms later on the main thread, so a push service's worker
			// thread may call this too. Errors in the handler are swallowed.
			new Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						PushNotificationHandler notification = new PushNotificationHandler();
						notification.handlePayload(bundle, context);
					} catch (Exception e) {
						//ignore
					}
				}
			}, 3000);
		}
	}

	/**
	 * True only after applyAuthState has created the AuthManager and isAuthenticated is set.
	 * initialiseQuadaVan can set isAuthenticated early, but that alone does not pass this check.
	 */
	public boolean isBkAuthenticated() {
		QuadaVanCore core = QuadaVanCore.getInstance();
		return authManager != null && core.isAuthenticated;
	}

	/**
	 * To redeem a reward
	 *
	 * @param context
	 * @param programId
	 * @param notificationValue
	 * @param customNotificationValue
	 * @param comment
	 * @param rewardsResponseListener
	 */
	public void redeemRewardsWithProgramId(final Context context, String programId,
	                                       int notificationValue, int customNotificationValue,
	                                       String comment,
	                                       BKRewardsResponseListener rewardsResponseListener) {
		getRewardsManager().redeemRewards(context, programId, notificationValue, customNotificationValue,
				comment, rewardsResponseListener);

	}

	/**
	 * To remove tutorial actvity
	 *
	 * @param context context
	 */
	public void removeTutorial(Context context) {
		if (context == null) {
			return;
		}

		// The action is the package name plus ".removetutorial". It is a local broadcast, so only
		// receivers in this process get it.
		Intent intent = new Intent(context.getPackageName() + ".removetutorial");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Reset all data in SDK database
	 *
	 * @param context - Activity Context.
	 */
	public void resetQuadaVanData(Context context) {
		// Deletes the inbox files, the "QuadaVan" database and the stored user id. In-memory
		// state on QuadaVanCore is not touched.
		File inboxDir = new File(InboxManager.getInboxBaseDir(context));
		ConfigReader.deleteRecursively(inboxDir);
		context.deleteDatabase("QuadaVan");
		PreferenceStore.getInstance(context).putString("bkAppUid", "");
	}

	/**
	 * Sends push details of the user
	 *
	 * @param attributesBundle - push details to be sent
	 * @param listener         - to notify the calling application, everything is done
	 */
	public void sendPushDetails(Context context, Map<String, Object> attributesBundle,
	                            BKPushCompletionBlock listener) {
		if (isBkAuthenticated()) {
			QuadaVanCore.getInstance().sendPushDetails(context, attributesBundle, listener);
		} else {
			LogHook.debug("Unable to send " +
					"push details. BK is not authenticated yet.");
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * To set dispatch time, dispatchEventTime - means time interval to wait for dispatching stored events.
	 *
	 * @param dispatchEventTime - dispatch interval
	 */
	public void setDispatchEventTime(long dispatchEventTime) {
		if (!validateContext()) {
			return;
		}
		AnalyticsDispatcher.getInstance(context).setDispatchInterval(
				dispatchEventTime);
	}

	/**
	 * Call this method to set location with latitude and longitude
	 *
	 * @param location - latitude and longitude
	 */
	public void setLocation(Location location) {
		if (!validateContext()) {
			return;
		} else if (location != null) {
			new LocationTracker(this.context).updateLocation(location.getLatitude(), location.getLongitude());
		} else {
			BKUtilLogger.showInfoLog("bk", "Location cannot be null");
		}
	}

	/**
	 * Api to set the technology type
	 *
	 * @param context     application context
	 * @param channelName technology type
	 */
	public void setTechnologyType(Context context, String channelName) {
		QuadaVanCore.getInstance().setTechnologyType(context, channelName);
	}

	/**
	 * To set UI configurationf or Message bar, Badge count and Star icon
	 *
	 * @param model
	 */
	public void setUIPreferences(BKUIPrefComponents model) {
		QuadaVanCore.getInstance().uiPrefs = model;
	}

	/**
	 * To send User Info data.
	 *
	 * @param bundle - should not be null, contains the user info
	 */
	public void setUserInfoBundle(Bundle bundle, BKUserInfoCallback listener) {
		// Every failure path reports false exactly once, to the listener if given, otherwise to
		// the registered callback.
		if (!validateContext()) {
			LogHook.debug("BK validateContext failed");
			if (listener != null) {
				listener.onUserInfoUploaded(false);
			} else {
				if (getBKInstance().getQuadaVanCallback() != null) {
					getBKInstance().getQuadaVanCallback().onUserInfoUploaded(false);
				}
			}
			return;
		}
		if (!isBkAuthenticated()) {
			LogHook.debug("BK not initialized/authenticated, ignoring user info update request:" + bundle);
			if (listener != null) {
				listener.onUserInfoUploaded(false);
			} else {
				if (getBKInstance().getQuadaVanCallback() != null) {
					getBKInstance().getQuadaVanCallback().onUserInfoUploaded(false);
				}
			}
			return;
		}
		if (bundle != null) {
			new UserInfoManager(context, bundle, listener);
		} else {
			BKUtilLogger.showInfoLog("bk", "UserInfo bundle cannot be null");
			if (listener != null) {
				listener.onUserInfoUploaded(false);
			} else {
				if (getBKInstance().getQuadaVanCallback() != null) {
					getBKInstance().getQuadaVanCallback().onUserInfoUploaded(false);
				}
			}
		}
	}

	/**
	 * To show inbox.
	 *
	 * @param activityContext - Activity Context.
	 */
	public void showInbox(final Context activityContext, final BKActivityCallback listener) {
		if (!validateContext()) {
			return;
		}
		// Must be an Activity, because the intent below is started without FLAG_ACTIVITY_NEW_TASK.
		if (activityContext != null) {
			if (!(activityContext instanceof Activity)) {
				BKUtilLogger.showErrorLog("bk", "Invalid parameters");
				return;
			}
		} else {
			BKUtilLogger.showErrorLog("bk", "Invalid parameters");
			return;
		}
		QuadaVanCore.getInstance().activityCallback = listener;
		Intent intent = new Intent(activityContext, BKInboxActivity.class);
		activityContext.startActivity(intent);
	}

	public void showInboxActivity(Context context, Bundle extras, BKInboxActivityCallback
			callback) {
		QuadaVanCore.getInstance().extras = extras;
		QuadaVanCore.getInstance().inboxCallback = callback;
		Intent intent = new Intent(context, BKVisualInboxMessagesActivity.class);
		// NEW_TASK lets this start from any Context, including an Application or a Service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * To stop the ad view
	 *
	 * @param view         - returned view from getActivity(), it is optional if you give
	 *                     BKActivityTypes.
	 * @param activityType - BKActivityTypes.ACTIVITY_BANNER_AD or BKActivityTypes
	 *                     .ACTIVITY_CUSTOM_AD or BKActivityTypes.ACTIVITY_ANY
	 */
	public void stopAds(View view, BKActivityTypes activityType) {
		if (!validateContext()) {
			return;
		}
		// When a view is given, activityType is ignored. A view of the wrong type is logged but
		// still passed to stopAd.
		if (view != null) {
			if (!(view instanceof BKBannerPagerView)) {
				BKUtilLogger.showErrorLog("bk",
						"Invalid View, should be the same view that nimbus returned");
			}
			AdsManager.stopAd(view);
			return;
		}
		if ((activityType != BKActivityTypes.ACTIVITY_BANNER_AD)
				&& (activityType != BKActivityTypes.ACTIVITY_CUSTOM_AD)
				&& (activityType != BKActivityTypes.ACTIVITY_ANY)) {
			BKUtilLogger.showErrorLog("bk",
					"Stop Ads : Invalid ad type, should be BKActivityTypes.ACTIVITY_BANNER_AD or"
							+ " BKActivityTypes.ACTIVITY_CUSTOM_AD or"
							+ "BKActivityTypes.ACTIVITY_ANY");
			return;
		} else if (activityType == BKActivityTypes.ACTIVITY_BANNER_AD) {
			AdsManager.stopBannerAds();
		} else if (activityType == BKActivityTypes.ACTIVITY_CUSTOM_AD) {
			AdsManager.stopCustomAds();
		} else {
			AdsManager.stopAllAds();
		}
	}

	/**
	 * Use this method to terminate QuadaVan Session and Clean up processes started by QuadaVan.
	 *
	 * @param applicationContext - Any Application Context.
	 */
	public void terminate(Context applicationContext) {
		if (applicationContext != null) {
			// Only an Application or an Activity is accepted.
			if (!(applicationContext instanceof Application) && !(applicationContext instanceof Activity)) {
				BKUtilLogger.showErrorLog("bk", "Invalid context");
				return;
			}
		} else {
			BKUtilLogger.showErrorLog("bk", "Invalid parameters");
			return;
		}
		// Order: stop the dispatcher, close SDK screens through a local broadcast, stop all ads,
		// then reset the fetch and session flags, so the SDK counts as unauthenticated until the
		// next initialiseQuadaVan.
		AnalyticsDispatcher.getInstance(applicationContext).terminate();
		Intent intent = new Intent(BKBaseActivity.getCloseAllActivitiesAction(applicationContext));
		LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
		stopAds(null, BKActivityTypes.ACTIVITY_ANY);
		QuadaVanCore.getInstance().isFetching = false;
		QuadaVanCore.getInstance().isAuthenticated = false;
	}

	/**
	 * To update read status of push notification.
	 *
	 * @param context        - context.
	 * @param campignadid - Push notification action id.
	 */
	public void updatePushNotificationReadStatus(Context context, String
			campignadid) {
		QuadaVanCore.getInstance().markMessageRead(context, campignadid, getBKInstance
				().getBKMessageReadStatusCallback());
	}

	/**
	 * To authenticate the SDK with server by using the AppId and OwnerId
	 *
	 * @param bundle           - Bundle object holding key-value pairs.
	 * @param quadaVanCallback - authenticate result callback.
	 * @param context          - Activity Context or Application Context.
	 */
	private void authenticate(Bundle bundle, BKAuthCallback quadaVanCallback, Context context) {

		// Errors here reach only the callback passed in. This parameter shadows the field, so the
		// registered QuadaVanCallback is not used as a fallback. An invalid bundle stops
		// before anything is saved.
		if (!validateBundle(bundle)) {
			BKUtilLogger.showErrorLog("bk",
					"Unable to authenticate BK for the given AppId/OwnerID.");
			if (quadaVanCallback != null) {
				quadaVanCallback.onAuthenticationError("Unable to authenticate BK for the given " +
						"AppId/OwnerID.");
			}
			return;
		}
		// The bundle is saved before the state reset and before the bundle config is applied.
		saveBundle(bundle, context);

		resetState();
		applyBundleConfig(bundle);
		sendAuthRequest(bundle, quadaVanCallback);
	}

	private RewardsManager getRewardsManager() {
		if (rewardsManager == null) {
			rewardsManager = new RewardsManager();
		}
		return rewardsManager;
	}

	/**
	 * To get in app, heatmap and tutorial activities.
	 *
	 * @param context          - context.
	 * @param bkActivityType   - activityTypes like accessories, badges, heatmaps, tutorials and Ad.
	 * @param eventName        - It should be activity view event name
	 * @param activityCallback - callback that gives response for the creative view
	 */
	public void getActivity(Context context, BKActivityTypes
			bkActivityType, String eventName, final BKActivityCallback
			                        activityCallback) {
		if (validateActivityRequest(context, bkActivityType)) {
			return;
		}
		// The callback is stored on the core before the request, so the presenter can reach it.
		QuadaVanCore.getInstance().activityCallback = activityCallback;
		presentActivity(context, bkActivityType, eventName);
	}

	/**
	 * To get the activity for the given event name
	 *
	 * @param view             - View where activity to be shown
	 * @param bkActivityType   - activityTypes like accessories, badges, heatmaps, tutorials and Ad.
	 * @param eventName        - It should be activity view event name
	 * @param activityCallback - callback that gives response for the creative view
	 */
	public void getActivity(View view, BKActivityTypes
			bkActivityType, String eventName, final BKActivityCallback
			                        activityCallback) {

		if (validateActivityRequest(view.getContext(), bkActivityType)) {
			return;
		}
		QuadaVanCore coreInstance = QuadaVanCore.getInstance();
		// The target view is stored on the core before presenting.
		coreInstance.setView(view);
		coreInstance.activityCallback = activityCallback;
		presentActivity(view.getContext(), bkActivityType, eventName);
	}

	public void getActivity(Context context, BKActivityTypes
			bkActivityType, String eventName, final BKBannerAdCallback bannerAdView) {
		if (validateActivityRequest(context, bkActivityType)) {
			return;
		}
		presentBannerAd(context, bkActivityType, eventName, bannerAdView);
	}

	public void getActivity(String eventName, final BKActivityCallback
			activityCallback) {
		if (!validateContext()) {
			return;
		}

		if (!QuadaVanCore.getInstance().isAuthenticated) {
			BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
			return;
		}

		QuadaVanCore.getInstance().activityCallback = activityCallback;
		// Created lazily and shared with presentActivity and presentBannerAd.
		if (activityPresenter == null) {
			activityPresenter = new ActivityPresenter(context);
		}
		activityPresenter.showActivityById(eventName);
	}

	/**
	 * Applies the authentication state and starts authentication.
	 *
	 * @param authApply   - true if authentication should be applied to receive content
	 * @param saveSession - true if the result should be saved as the authentication state
	 * @param result      - authentication state to be saved when both authApply and
	 *                    saveSession are true
	 */
	@Override
	protected void applyAuthState(boolean authApply, boolean saveSession, boolean result,
	                              Bundle bundle, BKAuthCallback quadaVanCallback) {
		// Only authApply and saveSession both true let the server result decide isAuthenticated.
		// Every other combination forces isAuthenticated to true and skips the session work inside
		// AuthManager.authenticate.
		boolean doSessionStuff = true;
		if (authApply) {
			if (saveSession) {
				QuadaVanCore.getInstance().isAuthenticated = result;
			} else {
				/*
				  if authApply is true and saveSession is false then
				  consider authentication has been done by SDK as YES hence just ignore the authentication
				 */
				QuadaVanCore.getInstance().isAuthenticated = true;
				doSessionStuff = false;
			}
		} else {
			/*
				if authApply false, then do not work with session stuff and just ignore it.
			 */
			QuadaVanCore.getInstance().isAuthenticated = true;
			doSessionStuff = false;
		}
		// Created once and reused. isBkAuthenticated needs this field to be non-null, so
		// isAuthenticated being true is not enough until this method has run.
		if (authManager == null) {
			authManager = new AuthManager(context);
		}
		authManager.authenticate(context, bundle, result, quadaVanCallback, doSessionStuff);
	}

	/**
	 * To close the session event, for a specified event Id
	 *
	 * @param closeId is the corresponding Id for the open session event which was returned
	 *                earlier during open session
	 * @param purchaseAmount value attached to the close event
	 */
	public void closeEvent(String closeId, int purchaseAmount) {
		if (!validateContext()) {
			return;
		}
		AnalyticsDispatcher.getInstance(context).closeEvent(
				closeId, purchaseAmount);
	}

	private void sendAttributionData(HashMap<String, Object> hMap) {
		new UserInfoManager(context).saveAttributes(hMap);
	}

	/**
	 * The result is inverted: true means the request must be dropped, and false means it may go
	 * ahead. Checks run in order, context, then authentication, then null arguments, and the first
	 * failure is logged.
	 */
	private boolean validateActivityRequest(Context context, BKActivityTypes activityType) {
		if (!validateContext()) {
			BKUtilLogger.showErrorLog("bk", "Context is not valid.");
			return true;
		}
		if (!QuadaVanCore.getInstance().isAuthenticated) {
			BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
			return true;
		}
		BKUtilLogger.showInfoLog("bk_test", "BKActivityTypes=========" + activityType);
		if (context == null || activityType == null) {
			BKUtilLogger.showErrorLog("bk", "Invalid parameters");
			return true;
		} else {
			if (!(context instanceof Application) && !(context instanceof Activity)
					&& context instanceof Service) {

			}
			return false;
		}
	}

	private void presentActivity(Context context, BKActivityTypes activityType, String eventName) {
		// A request made while isPaused is set is dropped, not queued.
		if (QuadaVanCore.getInstance().isPaused) {
			BKUtilLogger.showErrorLog("bk_test", "Activity is already presented, try again");
			return;
		}
		if (TextUtils.isEmpty(eventName)) {
			eventName = "";
		}

		if (activityPresenter == null) {
			activityPresenter = new ActivityPresenter(context);
		}
		// Journeys are consulted only once the rule engine has initialized. Otherwise the request
		// goes straight to requestActivity.
		boolean ruleEngineProcessable = false;
		RuleEngine ruleEngine = QuadaVanCore.getInstance().ruleEngine;
		if (ruleEngine != null && ruleEngine.isInitialized()) {
			ruleEngineProcessable = true;
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Journey | Rule Engine is not initialized.");
		}
		JourneyManager.Journey journey = null;
		JourneyManager journeyManager = QuadaVanCore.getInstance().journeyManager;
		if (journeyManager != null && ruleEngineProcessable) {
			journey = journeyManager.findJourney(activityType.getValue(), eventName);
		}
		// Only an active journey of type "i" replaces the normal request with a direct show by
		// activity id.
		if (journey != null && "i".equals(journey.getType()) && "active".equals(journey.getStatus())) {
			activityPresenter.showActivityById(journey.getActivityId());
		} else {
			activityPresenter.requestActivity(activityType, eventName, null);

		}
	}

	/**
	 * Builds the init bundle from the config JSON. Blank values, after trimming, count as missing
	 * and make this throw. A JSONException from a wrongly typed value propagates to the caller.
	 */
	public static void initialiseQuadaVan(final Context context, final BKAuthCallback
			bkAuthCallback) throws Exception {
		JSONObject jsonobj = QuadaVanCore.readUpshotConfig(context);
		boolean hasAppId = jsonobj.has("appId") &&
				!jsonobj.getString("appId").trim().isEmpty();
		boolean hasOwnerId = jsonobj.has("ownerId") &&
				!jsonobj.getString("ownerId").trim().isEmpty();
		if (hasAppId && hasOwnerId) {
			Bundle bundle = new Bundle();
			bundle.putString("bkApplicationID", jsonobj.getString("appId"));
			bundle.putString("bkApplicationOwnerID", jsonobj.getString("ownerId"));
			if (jsonobj.has("endPoints")) {
				JSONObject endPoints = jsonobj.optJSONObject("endPoints");
				if (endPoints.has("api")) {
					bundle.putString("api", endPoints.getString("api"));
				}
				if (endPoints.has("events")) {
					bundle.putString("events", endPoints.getString("events"));
				}
			}
			if (jsonobj.has("crashlogEnabled")) {
				bundle.putBoolean("bkExceptionHandler", jsonobj.getBoolean("crashlogEnabled"));
			}
			if (jsonobj.has("location")) {
				bundle.putBoolean("bkFetchLocation", jsonobj.getBoolean("location"));
			}
			if (jsonobj.has("debugLogs")) {
				bundle.putBoolean("bkDebugLogger",
						jsonobj.getBoolean("debugLogs"));
			}
			if (jsonobj.has("bkStorageAppMemory")) {
				bundle.putBoolean("bkStorageAppMemory",
						jsonobj.getBoolean("bkStorageAppMemory"));
			}
			QuadaVan.initialiseQuadaVan(context, bundle, bkAuthCallback);
			// Applied only after init, because setDispatchEventTime does nothing without a valid
			// context.
			if (jsonobj.has("dispatchInterval")) {
				int interval = jsonobj.getInt("dispatchInterval");
				QuadaVan.getBKInstance().setDispatchEventTime(interval);
			}
		} else {
			throw new Exception("QuadaVan:: appId and/or ownerId missing in UpshotConfig.json");
		}
	}

	private void presentBannerAd(Context context, BKActivityTypes bkActivityType, String bannerId,
	                             BKBannerAdCallback bannerAdCallback) {
		View bkBannerView = AdsManager.getCachedAdView(bkActivityType, bannerId,
				bannerAdCallback);
		if (bkBannerView != null) {
			// A View can have only one parent, and adding one that is still attached throws, so
			// the cached banner is detached from its old container before it is handed out again.
			ViewGroup parent = (ViewGroup) bkBannerView.getParent();
			if (parent != null) {
				parent.removeView(bkBannerView);
			}
			if (bannerAdCallback != null) {
				bannerAdCallback.getBannerView(bkBannerView, bannerId);
			} else {
				if (getBKInstance().getQuadaVanCallback() != null) {
					getBKInstance().getQuadaVanCallback().getBannerView(bkBannerView, bannerId);
				}

			}
		} else {
			if (TextUtils.isEmpty(bannerId)) {
				bannerId = "";
			}

			if (activityPresenter == null) {
				activityPresenter = new ActivityPresenter(context);
			}
			activityPresenter.requestActivity(bkActivityType, bannerId,
					bannerAdCallback);
		}
	}

	private void deliverInboxMessages(ArrayList<ContentValues> list, BKInboxAccessListener listener) {
		List<HashMap<String, Object>> bkInboxMessages = new ArrayList<HashMap<String, Object>>();

		// Each row becomes one campaign entry holding a single activity. Two rows from the same
		// campaign therefore produce two entries.
		for (ContentValues cv : list) {
			List<String> tags = new ArrayList<>();
			String campName = cv.getAsString("CampName");
			String activityId = cv.getAsString("ActID");
			String triviaId = cv.getAsString("triviaId");

			// Rows with a triviaId are left out of the inbox list entirely.
			if (!TextUtils.isEmpty(triviaId)) {
				continue;
			}

			// isOK becomes the "isActive" flag. It stays true unless one of the file or reward
			// checks below sets it otherwise. A missing "filename" leaves it true.
			int nSkip = 0;
			boolean isOK = true;
			// A failed NSkip lookup counts as not skipped.
			try {
				nSkip = cv.getAsInteger("NSkip");
			} catch (Exception e) {
				//ignore
			}
			int nSubmit = cv.getAsInteger("NSubmit");
			int allUser = cv.getAsInteger("allUsers");
			String campid = cv.getAsString("CampaignID");
			String insertTime = null;
			try {
				insertTime = cv.getAsString("insertionTime");
			} catch (Exception e) {
				//ignore
			}

			int activityType = cv.getAsInteger("ActType");
			int actStatus = cv.getAsInteger("ActStatus");
			JSONObject actData = JsonUtils.parse(cv.getAsString("ActivityData"));
			if (activityType == BKActivityTypes.ACTIVITY_TRIVIA.getValue() ||
					activityType == BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue() ||
					activityType == BKActivityTypes.ACTIVITY_TUTORIAL.getValue() ||
					activityType == BKActivityTypes.ACTIVITY_BANNER_AD.getValue() ||
					activityType == BKActivityTypes.ACTIVITY_CUSTOM_AD.getValue() ||
					activityType == BKActivityTypes.ACTIVITY_FULLSCREEN_AD.getValue()) {
				try {
					String filename = actData.getString("filename");
					filename = InboxManager.stripTrailingSuffix(filename);
					String filePath = InboxManager.getInboxFilePath(context, filename);
					File folderObject = new File(filePath);
					// The activity counts as active only if its downloaded folder exists in the
					// inbox directory.
					isOK = folderObject.exists();
					if (activityType == BKActivityTypes.ACTIVITY_TRIVIA.getValue()) {
						JSONObject gradesJS = actData.optJSONObject("grades");
						if (gradesJS != null) {
							try {
								TriviaGradesParser grades = new TriviaGradesParser();
								ArrayList<TriviaGrade> gradeList = grades.parse(gradesJS).getGrades();
								for (int i = 0; i < gradeList.size(); i++) {
									String medalType = gradeList.get(i).getRewardType();
									String medalCatId = gradeList.get(i).getRewardCategoryId();
									isOK = isOK && ActivityPresenter.isRewardAvailable(context, medalType, medalCatId);
								}
							} catch (Exception e) {
								BKUtilLogger.showDebugLog("bk_test", "Exception while checking reward files for trivia");
							}
						}
					}
				} catch (JSONException e) {
					BKUtilLogger.showInfoLog("bk_test", "activity files are not downloaded");
				}

			} else if (activityType == BKActivityTypes.ACTIVITY_BADGES.getValue()) {
				try {
					String filename = actData.getString("filename");
					filename = InboxManager.stripTrailingSuffix(filename);
					String filePath = InboxManager.getBadgeDirectory(context) + File.separator + filename;
					File folderObject = new File(filePath);
					// Badge files are checked under the badge directory, not the inbox directory.
					isOK = folderObject.exists();
				} catch (JSONException e) {
					BKUtilLogger.showInfoLog("bk_test", "activity files are not downloaded");
				}
			} else if (activityType == BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()) {
				try {
					JSONArray sectorsArray = actData.getJSONArray("sectors");
					for (int i = 0; i < sectorsArray.length(); i++) {
						JSONObject sectorJSObj = sectorsArray.getJSONObject(i);
						String rewardType = sectorJSObj.optString("reward_type");
						String rewardCatId = sectorJSObj.optString("reward");
						isOK = isOK && ActivityPresenter.isRewardAvailable(context, rewardType, rewardCatId);
					}
				} catch (Exception e) {
					BKUtilLogger.showDebugLog("bk_test", "Exception while checking reward files for minigames");

				}
			}
			String activityName;
			String tutorialTitle = "";
			String description = "";
			int gameType = 0;
			// A row with no ActivityData gets empty strings. A row whose data lacks "name" is
			// skipped through the catch below.
			if (actData != null) {
				try {
					JSONArray jsonArray = actData.optJSONArray("tag");
					if (jsonArray != null) {
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							tags.add(jsonArray.get(i).toString());
						}
					}
					activityName = actData.getString("name");
					if (actData.has("title")) {
						tutorialTitle = actData.getString("title");
					}
					if (actData.has("description")) {
						description = actData.getString("description");
					}
					if (actData.has("gameType")) {
						gameType = actData.optInt("gameType");
					}
				} catch (JSONException ex) {
					BKUtilLogger.showErrorLog("bk_test", "Exception", ex);
					continue;
				}
			} else {
				activityName = "";
				tutorialTitle = "";
				description = "";
			}
			HashMap<String, Object> activityDetails = new HashMap<String, Object>();

			activityDetails.put("actName", activityName);
			activityDetails.put("activityId", UiUtils.concat(activityId, campid));
			activityDetails.put("tags", tags);
			activityDetails.put("title", tutorialTitle);
			activityDetails.put("description", description);
			// "taken" carries ActStatus. NSubmit only feeds "read".
			activityDetails.put("taken", actStatus);
			activityDetails.put("type", activityType);
			activityDetails.put("allUsersFlag", allUser);
			// Read means skipped or submitted at least once. For example, NSkip 0 and NSubmit 2
			// give read = 1.
			boolean read = nSkip > 0 || nSubmit > 0;
			activityDetails.put("insertionTime", insertTime);
			activityDetails.put("read", read ? 1 : 0);

			activityDetails.put("isActive", isOK);
			activityDetails.put("readStatus", 0);
			activityDetails.put("gameType", gameType);
			HashMap<String, Object> campDetails = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> actList = new ArrayList<HashMap<String, Object>>();
			actList.add(activityDetails);
			campDetails.put("activities", actList);
			campDetails.put("name", campName);
			bkInboxMessages.add(campDetails);
		}
		// Delivered even when the list is empty, first to the listener, else to the registered
		// callback.
		if (listener != null) {
			listener.onMessagesAvailable(bkInboxMessages);
		} else {
			if (getBKInstance().getQuadaVanCallback() != null) {
				getBKInstance().getQuadaVanCallback().onMessagesAvailable(bkInboxMessages);
			}
		}
	}

	public static QuadaVan getBKInstance() {
		return instance;
	}

	/**
	 * To get message read status for inbox message.
	 *
	 * @return - callback that gives read status for the message
	 */
	public BKMessageReadStatusListener getBKMessageReadStatusCallback() {
		return readStatusCallback;
	}

	public BKCampaignDetailsLoadedCallback getBkCampaignDetailsLoadedCallback() {
		return campaignDetailsCallback;
	}

	/**
	 * To get QuadaVan authentication callback.
	 *
	 * @return - callback that gives quadavan authentication.
	 */
	public QuadaVanCallback getQuadaVanCallback() {
		return this.quadaVanCallback;
	}

	/**
	 * QuadaVan callback notifies when SDK has been initialised with the provided
	 * OwnerID/APPID
	 *
	 * @param callback
	 */
	public void setQuadavanCallback(QuadaVanCallback callback) {
		this.quadaVanCallback = callback;
	}

	public void setQuadavanCampaignDetailsLoadedCallback(
			BKCampaignDetailsLoadedCallback quadavanCampaignDetailsLoadedCallback) {
		this.campaignDetailsCallback = quadavanCampaignDetailsLoadedCallback;
	}

	/**
	 * To set the message read status callback for inbox messages.
	 *
	 * @param callback - callback that gives read status for the message.
	 */
	public void setQuadavanMessageReadStatusCallback(
			BKMessageReadStatusListener callback) {
		this.readStatusCallback = callback;
	}

	/**
	 * Call this method to set location with latitude and longitude
	 *
	 * @param lat  - latitude
	 * @param lang - longitude
	 */
	public void setLocation(double lat, double lang) {
		if (!validateContext()) {
			return;
		}
		if (this.context != null) {
			new LocationTracker(this.context).updateLocation(lat, lang);
		}
	}
}
