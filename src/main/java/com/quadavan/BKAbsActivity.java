/*
 * Base for QuadaVan activity screens that records activity events through ActivityEventManager,
 * finishes itself on a local broadcast, drops touches outside its window and reports how the
 * screen ended. takeActivityEvent stores the event id that sendActivityEvent and dismissActivity
 * reuse, so those two act on that event only after take has run. onDestroy releases the finish
 * receiver, reports a skip or a destroy to one callback and then runs the core rule engine queue.
 */
package com.quadavan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadavan.activitymanager.ActivityEventManager;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BKAbsActivity extends BKBaseActivity {
	// When set, the next onDestroy skips the activity callbacks
	public boolean ignoreNextDestroy = false;

	/**
	 * Registered in onCreate; onDestroy unregisters it and sets it to null.
	 */
	private BroadcastReceiver finishReceiver;

	/**
	 * Holds the activity weakly, so the registration kept by LocalBroadcastManager does not keep
	 * the activity strongly reachable; a cleared reference makes onReceive do nothing.
	 */
	protected static final class FinishReceiver extends BroadcastReceiver {

		private final WeakReference<BKAbsActivity> activityRef;

		public FinishReceiver(WeakReference<BKAbsActivity> activity) {
			this.activityRef = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			BKAbsActivity activity = activityRef.get();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Null until takeActivityEvent runs; sendActivityEvent and dismissActivity pass it as it is,
	 * null included.
	 */
	String takenEventId;

	protected void sendActivityEvent(HashMap<String, Object> properties) {
		ActivityEventManager.addEventProperties(takenEventId, properties);
	}

	protected void requestActivityEvent(HashMap<String, Object> properties) {
		// Unlike takeActivityEvent, this passes false as the last argument and keeps no id.
		ActivityEventManager.createEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(), properties, false);
	}

	protected void takeActivityEvent(HashMap<String, Object> properties) {
		takenEventId = ActivityEventManager.createEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(),
				properties, true);
	}

	protected void skipActivityEvent(HashMap<String, Object> properties) {
		ActivityEventManager.createEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED.getValue(), properties, false);
		BKUtilLogger.showInfoLog("bk_test", "Created skip event");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Rect.contains includes left and top but excludes right and bottom, so with a width of
		// 800 a touch at x = 800 counts as outside.
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);

		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			// Touches outside the window are not dispatched

		} else {
			return super.dispatchTouchEvent(ev);
		}

		// False reports the event as not consumed, and no view in the window receives it.
		return false;
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishReceiver = new FinishReceiver(new WeakReference<BKAbsActivity>(this));
		// For package com.example.app the action is com.example.app.removetutorial.
		IntentFilter finishFilter = new IntentFilter(getPackageName() + ".removetutorial");
		LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, finishFilter);

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
		// Cleared here so only one destroy is skipped; that destroy also leaves isPaused, the
		// callbacks and the rule engine queue untouched.
		if (ignoreNextDestroy) {
			ignoreNextDestroy = false;
			return;
		}
		Intent startIntent = getIntent();
		// Expects a Bundle extra named "bundle"; getInt gives 0 when "ActivityType" is missing,
		// and that 0 goes to BKActivityTypes.parse.
		Bundle extras = startIntent.getBundleExtra("bundle");
		int activityType = extras.getInt("ActivityType");
		QuadaVanCore.getInstance().isPaused = false;
		// The core activityCallback takes precedence, and the QuadaVan callback is used only
		// when it is null. A reported skip resets the shared skipped flag, so each skip is
		// reported once. If neither callback is set, the flag is left as is.
		if (QuadaVanCore.getInstance().activityCallback != null) {
			if (BKBaseActivity.skipped) {
				BKBaseActivity.skipped = false;
				QuadaVanCore.getInstance().activityCallback.onActivitySkipped(BKActivityTypes.parse(activityType));
			} else
				QuadaVanCore.getInstance().activityCallback
						.onActivityDestroyed(BKActivityTypes.parse(activityType));
		} else {
			if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
				if (BKBaseActivity.skipped) {
					BKBaseActivity.skipped = false;
					QuadaVan.getBKInstance().getQuadaVanCallback()
							.onActivitySkipped(BKActivityTypes.parse(activityType));
				} else
					QuadaVan.getBKInstance().getQuadaVanCallback()
							.onActivityDestroyed(BKActivityTypes.parse(activityType));
			}
		}
		// Runs after every destroy that is not ignored, whether or not a callback was set.
		QuadaVanCore.getInstance().processRuleEngineQueue();
	}

	protected void dismissActivity() {
		ActivityEventManager.endEvent(takenEventId);
	}

	/**
	 * Shows one pending message and drops its id from pendingMessageIds. It then stores the remaining
	 * ids under "PendingBadges". With no ids it returns and stores nothing.
	 */
	protected void showNextPendingActivity() {
		QuadaVanCore core = QuadaVanCore.getInstance();
		Set<String> messageIds = core.pendingMessageIds;
		if (messageIds.size() == 0) {
			return;
		}
		// The set's iteration order decides which id is shown, and each call handles one id.
		String nextMessageId = messageIds.iterator().next();
		QuadaVan.getBKInstance().getActivity(nextMessageId, new BKActivityCallback() {
			@Override
			public void onActivityCreated(BKActivityTypes activityType) {
			}

			@Override
			public void onActivityDestroyed(BKActivityTypes activityType) {
			}

			@Override
			public void onActivityError(int errorCode) {
				// Only an error moves on, by calling this method again to show a pending id; the
				// other callback methods do nothing.
				showNextPendingActivity();
			}

			@Override
			public void onActivitySkipped(BKActivityTypes activityType) {
			}

			@Override
			public void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType,
					Map<String, Object> params) {
			}
		});
		core.pendingMessageIds.remove(nextMessageId);

		// Persist the remaining pending ids
		Set<String> modifiedBadgesSet = new HashSet<>(QuadaVanCore.getInstance().pendingMessageIds);
		PreferenceStore.getInstance(getApplicationContext()).putStringSet("PendingBadges",
				modifiedBadgesSet);
	}
}
