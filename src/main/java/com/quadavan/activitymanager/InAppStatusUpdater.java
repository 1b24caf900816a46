package com.quadavan.activitymanager;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.QuadaVanCore;
import com.quadavan.database.operations.ContentStore;

/**
 * Records on the stored campaign row what the user did with it: taken (ActStatus 1, NSubmit + 1),
 * skipped (NSkip + 1) or hidden for good (ActStatus 2). The presenter shows a campaign for an
 * event only while it is neither taken nor hidden.
 */
public class InAppStatusUpdater {

	static final int STATUS_TAKEN = 1;
	static final int STATUS_HIDDEN = 2;

	private final ContentStore store;

	public InAppStatusUpdater(Context context) {
		store = new ContentStore(context);
	}

	public void updateStatus(String activityId, String campaignId, boolean skipped) {
		String appUid = QuadaVanCore.getInstance().appUid;
		store.incrementActivityCounter(activityId, campaignId, appUid, skipped ? "NSkip" : "NSubmit");
		if (!skipped) {
			setStatus(activityId, campaignId, STATUS_TAKEN);
		}
	}

	public void markAsHidden(String activityId, String campaignId) {
		setStatus(activityId, campaignId, STATUS_HIDDEN);
	}

	private void setStatus(String activityId, String campaignId, int status) {
		ContentValues values = new ContentValues();
		values.put("ActStatus", status);
		store.updateActivity(activityId, campaignId, QuadaVanCore.getInstance().appUid, values);
	}
}
