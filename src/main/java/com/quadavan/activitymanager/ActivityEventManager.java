/*
 * Thin wrappers that create, extend and close activity-type events through the core SDK.
 * addEventProperties converts the map to event data and logs, rather than throws, a conversion
 * failure. Both addEventProperties and endEvent return at once for a null or empty id.
 */
package com.quadavan.activitymanager;

import android.text.TextUtils;

import com.quadavan.BKException;
import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.analytics.AnalyticsDispatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DataUtils;

import java.util.HashMap;

/**
 * Activity events of the campaign screens (requested, taken, skipped). Like every activity
 * event they are sent at once, on creation and on close.
 */
public final class ActivityEventManager {

	private ActivityEventManager() {
	}

	public static String createEvent(int subType, HashMap<String, Object> properties, boolean keepOpen) {
		return QuadaVanCore.createEventWithoutName(BKProperties.BKEventType.BK_EVENT_ACTIVITY, subType,
				properties, keepOpen);
	}

	public static void addEventProperties(String eventId, HashMap<String, Object> properties) {
		if (TextUtils.isEmpty(eventId)) {
			return;
		}
		try {
			// A BKException from the conversion or the dispatcher is only logged, so callers never
			// see it.
			AnalyticsDispatcher.getInstance(QuadaVanCore.getContext()).addEventProperties(eventId,
					DataUtils.toEventData(properties, BKProperties.BKEventType.BK_EVENT_ACTIVITY));
		} catch (BKException e) {
			BKUtilLogger.showErrorLog("bk", e.getMessage());
		}
	}

	public static void endEvent(String eventId) {
		if (TextUtils.isEmpty(eventId)) {
			return;
		}
		// The event is dispatched first, then an immediate send is requested.
		QuadaVanCore.dispatchAnalyticsEvent(eventId);
		QuadaVan.getBKInstance().dispatchNow(QuadaVanCore.getContext(), false, null);
	}
}
