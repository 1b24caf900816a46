/*
 * Receives an activity type's created, destroyed, skipped and action events, along with errors as
 * codes.
 */
package com.quadavan.callback;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.Map;

public interface BKActivityCallback {

	void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> params);

	void onActivityCreated(BKActivityTypes activityType);

	void onActivityDestroyed(BKActivityTypes activityType);

	/**
	 * This is the only event here that carries no activity type.
	 */
	void onActivityError(int errorCode);

	void onActivitySkipped(BKActivityTypes activityType);
}
