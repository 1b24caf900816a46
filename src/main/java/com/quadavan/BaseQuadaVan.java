package com.quadavan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.analytics.AnalyticsDispatcher;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.utils.BKAppStatusUtil;
import com.quadavan.utils.ClockUtils;
import com.quadavan.utils.PreferenceStore;

import java.util.ArrayList;

/**
 * Start-up half of the SDK entry point: holds the context, checks and stores the init bundle,
 * registers the app-status tracking and hands the authentication state to the subclass.
 */
public abstract class BaseQuadaVan {

	protected Context context;
	protected ActivityPresenter activityPresenter;
	/**
	 * The application the lifecycle tracking is registered on; registering again on the same one
	 * would report every lifecycle event twice.
	 */
	private Context registeredApp;

	protected boolean validateContext() {
		return context != null;
	}

	/**
	 * Keeps the application context, so the singleton does not hold on to an Activity.
	 */
	protected void setupContext(Context context) {
		Context appContext = context.getApplicationContext();
		this.context = appContext != null ? appContext : context;
	}

	protected boolean validateBundle(Bundle bundle) {
		return !TextUtils.isEmpty(trimmed(bundle.getString("bkApplicationID")))
				&& !TextUtils.isEmpty(trimmed(bundle.getString("bkApplicationOwnerID")));
	}

	/**
	 * Stores the ids and the switches that are later read from the preferences. A switch missing
	 * from the bundle keeps its stored value. The first init ever (no init time stored yet) also
	 * arms the AppInstall event.
	 */
	protected void saveBundle(Bundle bundle, Context context) {
		PreferenceStore prefs = PreferenceStore.getInstance(context);
		if (!prefs.contains("bkInitialiseTime")) {
			QuadaVanCore.getInstance().createAppInstallEvent = true;
		}
		prefs.putLong("bkInitialiseTime", ClockUtils.now());
		prefs.putString("bkApplicationID", bundle.getString("bkApplicationID"));
		prefs.putString("bkApplicationOwnerID", bundle.getString("bkApplicationOwnerID"));
		for (String key : new String[]{"bkExceptionHandler", "bkFetchLocation", "bkStorageAppMemory"}) {
			if (bundle.containsKey(key)) {
				prefs.putBoolean(key, readFlag(bundle, key));
			}
		}
	}

	/**
	 * Marks the first dispatch of this start as pending and registers the app-status tracking on
	 * the application once.
	 */
	protected void resetState() {
		QuadaVanCore core = QuadaVanCore.getInstance();
		core.isInitialized = true;
		core.pendingInitialDispatch = true;
		if (registeredApp != context) {
			BKAppStatusUtil.getInstance().register(context, new AppStatusListener());
			registeredApp = context;
		}
	}

	protected void applyBundleConfig(Bundle bundle) {
		if (bundle.containsKey("bkDebugLogger")) {
			QuadaVanCore.getInstance().debugLogsEnabled = readFlag(bundle, "bkDebugLogger");
		}
	}

	/**
	 * Authenticates with the last app status stored for this app id (false when none is stored),
	 * which lets an offline start succeed only for an app the server last reported active.
	 */
	protected void sendAuthRequest(Bundle bundle, BKAuthCallback callback) {
		final String appId = bundle.getString("bkApplicationID");
		final boolean[] lastActive = {false};
		new DbOperations(context).fetchAppInfo(-1, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> rows, byte status, int id) {
				if (rows != null) {
					for (ContentValues row : rows) {
						if (appId.equals(row.getAsString("appId"))) {
							lastActive[0] = Boolean.parseBoolean(row.getAsString("appStatus"));
						}
					}
				}
			}
		});
		applyAuthState(true, true, lastActive[0], bundle, callback);
	}

	protected abstract void applyAuthState(boolean authApply, boolean saveSession, boolean result,
	                                       Bundle bundle, BKAuthCallback quadaVanCallback);

	/**
	 * Unity hands every value over as text, so "true"/"false" strings count as booleans.
	 */
	private static boolean readFlag(Bundle bundle, String key) {
		Object value = bundle.get(key);
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}

	private static String trimmed(String value) {
		return value == null ? null : value.trim();
	}

	/**
	 * Background: the stored events are sent. Foreground: events kept open across the pause do
	 * not count the time spent in the background.
	 */
	private final class AppStatusListener implements BKAppStatusUtil.BKAppStatusListener {

		@Override
		public void onAppGoesBackground() {
			AnalyticsDispatcher.getInstance(context).dispatchNow(null, false);
		}

		@Override
		public void onAppComesForeground(Activity activity) {
			long pausedAt = PreferenceStore.getInstance(activity).getLong("BKTimedEventPausedTime", 0L);
			if (pausedAt > 0) {
				AnalyticsDispatcher.getInstance(activity).resumeTimedEvents(pausedAt);
			}
		}

		@Override
		public void onAppRemovedFromRecentsList() {
			onAppGoesBackground();
		}
	}
}
