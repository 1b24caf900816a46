/*
 * Base FragmentActivity that finishes itself on the app's local close-all broadcast while resumed:
 * onResume registers the receiver and onPause unregisters it, so paused activities ignore the
 * broadcast. The static skipped flag is shared by all instances and is read and cleared in
 * BKAbsActivity.onDestroy.
 */
package com.quadavan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadavan.activitymanager.ActivityConfig;

import java.lang.ref.WeakReference;

public abstract class BKBaseActivity extends FragmentActivity {

	private BroadcastReceiver closeReceiver;

	public ActivityConfig activityDelegate;

	private static final class CloseAllReceiver extends BroadcastReceiver {

		private final WeakReference<BKBaseActivity> activityRef;

		public CloseAllReceiver(WeakReference<BKBaseActivity> activity) {
			this.activityRef = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			// The intent filter already limits the action, so this check repeats it.
			if (action.equals(getCloseAllActivitiesAction(context))) {
				Activity activity = activityRef.get();
				if (activity != null)
					activity.finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Relies on onPause following an onResume that set the receiver, as the Activity lifecycle
		// orders them.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);

		closeReceiver = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (closeReceiver != null)
			closeReceiver = null;

		closeReceiver = new CloseAllReceiver(new WeakReference<BKBaseActivity>(this));
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
				new IntentFilter(getCloseAllActivitiesAction(this)));
	}

	public static boolean skipped;

	/**
	 * @return the app specific action name for the local broadcast that closes all activities
	 */
	public static String getCloseAllActivitiesAction(Context context) {
		// For package com.example.app this is com.example.app.BKCloseAllActivities.
		return (context.getPackageName() + ".BKCloseAllActivities");
	}

	public ActivityConfig getActivityDelegate() {
		return activityDelegate;
	}

}
