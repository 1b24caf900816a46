package com.quadavan.activitymanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.ads.AdsManager;
import com.quadavan.activity.inappmessage.pojos.InAppCampaign;
import com.quadavan.activity.inappmessage.pojos.InAppMessage;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollData;
import com.quadavan.activity.survey.pojos.BKSurveyData;
import com.quadavan.activity.trivia.pojos.TriviaConfig;
import com.quadavan.apirequests.ActivityJsonHelper;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.QuadaVanCallback;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.ContentStore;
import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the stored campaigns (the activity rows the inbox wrote): picks the campaign for a type
 * and event, or by id, reads its data for the screen of its type and starts that screen. The app
 * hears onActivityCreated, or onActivityError when no campaign matches or its type has no screen.
 */
public class ActivityPresenter {

	/** No stored campaign matches the request. */
	private static final int ERROR_NO_ACTIVITY = 1;
	/** The campaign's type has no screen. */
	private static final int ERROR_NO_SCREEN = 2;
	/** ActStatus of a campaign not yet taken or hidden. */
	private static final int STATUS_NEW = 0;

	/** The campaign of the screen being started; the screen takes it in onCreate. */
	private static ActivityConfig pendingConfig;

	private final Context context;

	public ActivityPresenter(Context context) {
		// The presenter lives as long as the SDK, so it keeps the application context.
		this.context = context.getApplicationContext();
	}

	/**
	 * Shows the first campaign of that type (any type for ACTIVITY_ANY) tagged with eventName
	 * ("" = any tag) that was neither taken nor hidden.
	 */
	public void requestActivity(final BKActivityTypes activityType, final String eventName,
			BKBannerAdCallback bannerAdCallback) {
		// The view of a getActivity(View, ...) request is taken once, so a later request can't
		// show its ad there.
		final View hostView = QuadaVanCore.getInstance().getView();
		QuadaVanCore.getInstance().setView(null);
		new ContentStore(context).queryActivitiesForEvent(QuadaVanCore.getInstance().appUid, activityType.getValue(),
				eventName == null ? "" : eventName, 0, new DbCallback() {
					@Override
					public void onResult(ArrayList<ContentValues> rows, byte status, int id) {
						ContentValues row = firstShowable(rows);
						// An ad is a view handed to the app, not a screen.
						if (row != null && (activityType == BKActivityTypes.ACTIVITY_BANNER_AD
								|| activityType == BKActivityTypes.ACTIVITY_CUSTOM_AD)) {
							ActivityConfig config = new ActivityConfig(row);
							AdsManager.showAd(context, activityType, eventName, config, assetDirectory(config), bannerAdCallback, hostView);
							return;
						}
						present(row);
					}
				});
	}

	/**
	 * Shows the campaign whose activity id + campaign id is activityId, unless it was hidden.
	 */
	public void showActivityById(final String activityId) {
		new ContentStore(context).queryActivitiesForEvent(QuadaVanCore.getInstance().appUid,
				BKActivityTypes.ACTIVITY_ANY.getValue(), "", 0, new DbCallback() {
					@Override
					public void onResult(ArrayList<ContentValues> rows, byte status, int id) {
						ContentValues match = null;
						for (int i = 0; rows != null && i < rows.size() && match == null; i++) {
							ContentValues row = rows.get(i);
							if (UiUtils.concat(row.getAsString("ActID"), row.getAsString("CampaignID")).equals(activityId)
									&& statusOf(row) != InAppStatusUpdater.STATUS_HIDDEN) {
								match = row;
							}
						}
						present(match);
					}
				});
	}

	/**
	 * Whether the art of a reward is on the device: a badge reward needs its file in the badge
	 * folder; other rewards need nothing.
	 */
	public static boolean isRewardAvailable(Context context, String rewardType, String rewardCategoryId) {
		if (!"badge".equalsIgnoreCase(rewardType) || TextUtils.isEmpty(rewardCategoryId)) {
			return true;
		}
		String[] names = new File(InboxManager.getBadgeDirectory(context)).list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].startsWith(rewardCategoryId)) {
				return true;
			}
		}
		return false;
	}

	/** Hands the started screen its campaign, once. */
	static ActivityConfig takePendingConfig() {
		ActivityConfig config = pendingConfig;
		pendingConfig = null;
		return config;
	}

	private static ContentValues firstShowable(ArrayList<ContentValues> rows) {
		for (int i = 0; rows != null && i < rows.size(); i++) {
			if (statusOf(rows.get(i)) == STATUS_NEW) {
				return rows.get(i);
			}
		}
		return null;
	}

	private static int statusOf(ContentValues row) {
		Integer status = row.getAsInteger("ActStatus");
		return status == null ? STATUS_NEW : status;
	}

	private void present(ContentValues row) {
		if (row == null) {
			reportError(ERROR_NO_ACTIVITY);
			return;
		}
		ActivityConfig config = new ActivityConfig(row);
		if (config.getActivityType() == BKActivityTypes.ACTIVITY_TUTORIAL) {
			handTutorialToHost(config);
			return;
		}
		if (!loadPayload(config)) {
			reportError(ERROR_NO_SCREEN);
			return;
		}
		QuadaVanCore.getInstance().isPaused = true;
		pendingConfig = config;
		Bundle bundle = new Bundle();
		bundle.putInt("ActivityType", config.getActivityType().getValue());
		Intent intent = new Intent(context, BKCampaignActivity.class);
		intent.putExtra("bundle", bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		BKActivityCallback callback = callback();
		if (callback != null) {
			callback.onActivityCreated(config.getActivityType());
		}
	}

	/**
	 * A tutorial has no screen here: the host (or plugin) draws it from its data, with the
	 * campaign's ids, handed to the app's QuadaVanCallback as JSON text, and reports back through
	 * QuadaVan.activityPresentedCallback and the like.
	 */
	private void handTutorialToHost(ActivityConfig config) {
		QuadaVanCallback app = appCallback();
		if (app == null) {
			reportError(ERROR_NO_SCREEN);
			return;
		}
		try {
			JSONObject info = new JSONObject(config.getActivityData().toString());
			info.put("activityId", config.getActivityId());
			info.put("campaignId", config.getCampaignId());
			info.put("msgId", config.getMessageId());
			info.put("activityType", config.getActivityType().getValue());
			app.quadaVanInteractiveTutorialInfoForPlugin(info.toString());
		} catch (JSONException e) {
			BKUtilLogger.showExceptionLog(e);
			reportError(ERROR_NO_SCREEN);
		}
	}

	/**
	 * Reads the campaign data for the screen of its type; false when the type has no screen.
	 */
	private boolean loadPayload(ActivityConfig config) {
		switch (config.getActivityType()) {
			case ACTIVITY_RATINGS:
				config.setRatingData(new ActivityJsonHelper().parseRatingData(config.getActivityData()));
				return true;
			case ACTIVITY_OPINION_POLL:
				config.setOpinionPollData(new OpinionPollData(config.getActivityData()));
				return true;
			case ACTIVITY_SURVEY:
				config.setSurveyData(new BKSurveyData(config.getActivityData()));
				return true;
			case ACTIVITY_TRIVIA:
				config.setTriviaConfig(new TriviaConfig(context, config.getActivityData()));
				return true;
			case ACTIVITY_IN_APP_MESSAGE:
				config.setInAppCampaign(new InAppCampaign(new InAppMessage(config.getActivityData(), config.getActivityId(),
						config.getCampaignId(), config.getMessageId(), assetDirectory(config)), QuadaVanCore.getInstance().localeCode));
				return true;
			default:
				return false;
		}
	}

	/** The campaign's asset folder: its "filename" up to the last '-' in the inbox folder. */
	private String assetDirectory(ActivityConfig config) {
		return InboxManager.getInboxFilePath(context, InboxManager.stripTrailingSuffix(config.getActivityData().optString("filename")));
	}

	private void reportError(int code) {
		BKUtilLogger.showErrorLog("bk_test", "No activity to show, error " + code);
		BKActivityCallback callback = callback();
		if (callback != null) {
			callback.onActivityError(code);
		}
	}

	/** The callback of the app's last activity request, else its QuadaVanCallback; null when neither. */
	public static BKActivityCallback callback() {
		if (QuadaVanCore.getInstance().activityCallback != null) {
			return QuadaVanCore.getInstance().activityCallback;
		}
		return appCallback();
	}

	/** The app's QuadaVanCallback; null when none is set. */
	public static QuadaVanCallback appCallback() {
		return QuadaVan.getBKInstance() == null ? null : QuadaVan.getBKInstance().getQuadaVanCallback();
	}
}
