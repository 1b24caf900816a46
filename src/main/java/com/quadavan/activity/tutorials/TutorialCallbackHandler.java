package com.quadavan.activity.tutorials;

import android.content.Context;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.activitymanager.ActivityEventManager;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.InAppStatusUpdater;

import java.util.HashMap;
import java.util.Map;

/**
 * Records what happened to a tutorial (or heatmap) that the app or plugin shows itself: the data
 * it reports (activityId, campaignId, msgId, ...; activityType defaults to the tutorial type)
 * becomes the properties of an activity event: requested when presented, taken when the user
 * responded or followed a redirection, skipped when skipped. Taken and skipped also count on the
 * stored campaign.
 */
public final class TutorialCallbackHandler {

	private static final TutorialCallbackHandler INSTANCE = new TutorialCallbackHandler();

	private TutorialCallbackHandler() {
	}

	public static TutorialCallbackHandler getInstance() {
		return INSTANCE;
	}

	public void onActivityPresented(HashMap data, Context context) {
		record(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED, data);
	}

	public void onActivityRedirected(HashMap data, Context context) {
		record(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN, data);
		updateStatus(data, context, false);
	}

	public void onActivityResponded(HashMap data, Context context) {
		record(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN, data);
		updateStatus(data, context, false);
	}

	public void onActivitySkipped(HashMap data, Context context) {
		record(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED, data);
		updateStatus(data, context, true);
	}

	@SuppressWarnings("unchecked")
	private static void record(BKProperties.BKEventSubType subType, Map data) {
		HashMap<String, Object> properties = new HashMap<>();
		properties.put("activityType", BKActivityTypes.ACTIVITY_TUTORIAL.getValue());
		if (data != null) {
			properties.putAll(data);
		}
		ActivityEventManager.createEvent(subType.getValue(), properties, false);
	}

	private static void updateStatus(Map data, Context context, boolean skipped) {
		Object activityId = data == null ? null : data.get("activityId");
		Object campaignId = data == null ? null : data.get("campaignId");
		if (context != null && activityId != null && campaignId != null && !TextUtils.isEmpty(activityId.toString())) {
			new InAppStatusUpdater(context).updateStatus(activityId.toString(), campaignId.toString(), skipped);
		}
	}
}
