/*
 * Tracks whether the app is in the foreground by counting started activities, and runs extra work
 * when that state switches. One shared instance is registered as the application's lifecycle
 * callback. Each event first goes to an optional secondary callback; then onActivityStarted adds
 * the activity's class name to activityNames and onActivityStopped removes it, so an empty list
 * means background. Each switch notifies the listener and starts or stops shake detection, and the
 * switch to background also stores the paused time. register(context, listener) must run before
 * any activity starts, because it supplies the listener and creates the shake detector used on
 * these switches.
 */
package com.quadavan.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.quadavan.BKBaseActivity;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.shake.ShakeDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class that handles app state which includes foreground and background
 * status. Dedicated for foreground/background use cases.
 */
public class BKAppStatusUtil implements Application.ActivityLifecycleCallbacks {

    /**
     * Eager singleton: register attaches this same object to the Application, so the state below
     * is shared by every activity.
     */
    private static final BKAppStatusUtil instance = new BKAppStatusUtil();
    private BKAppStatusListener listener;
    private ShakeDetector shakeDetector;
    /**
     * One entry per activity that has started and not yet stopped, by local class name. Duplicates
     * are kept, so two started instances of one class give two entries.
     */
    private final List<String> activityNames = new LinkedList<String>();

    /**
     * Optional secondary callback that gets each event before this class acts on it; null when
     * registered through the two-argument register.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private BKAppStatusUtil() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Runs before the forwarded callback, so the BK_Permissions extra is already in the intent
        // when that callback sees the activity.
        collectPermissions(activity);// Collect permissions that are not yet granted.

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityCreated(activity, savedInstanceState);
        }
        BKUtilLogger.showDebugLog("bk_test", "APP_STATUS onActivityCreated perm::  " + activity.getLocalClassName());

    }

    @Override
    public void onActivityStarted(Activity activity) {
        BKUtilLogger.showDebugLog("bk_test", "APP_STATUS onActivityStarted " + activity.getLocalClassName());

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityStarted(activity);
        }
        // Checked before the add, so it is true only when no activity was visible. Android starts
        // the next activity before stopping the previous one, so moving from A to B gives [A], [A,
        // B], [B] and the list never becomes empty in between.
        boolean appComesForeground = activityNames.size() == 0;
        activityNames.add(activity.getLocalClassName());

        if (appComesForeground) {
            // A configured activity type is finished as soon as the app returns to the foreground
            // on it.
            dismissActivitiesIfNeeded(activity);

            try {
                BKUtilLogger.showInfoLog("bk_test", "APP_STATUS App in foreground");
                // An exception from the listener is swallowed and also skips shakeDetector.start.
                listener.onAppComesForeground(activity);
                shakeDetector.start();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Not a lifecycle callback, so a caller must invoke it; emptying the list makes the next
     * onActivityStarted count as a return to the foreground.
     */
    public void onTaskRemoved() {
        activityNames.clear();

        BKUtilLogger.showInfoLog("bk_test", "APP_STATUS App Killed from recent apps");
        listener.onAppRemovedFromRecentsList();
    }

    /**
     * Sets the listener and secondary callback before attaching, so both are in place for the
     * first event.
     */
    public void register(Context context, BKAppStatusListener listener,
                         Application.ActivityLifecycleCallbacks lifecycleCallbacks) {
        Application application = (Application) context.getApplicationContext();
        this.listener = listener;
        this.lifecycleCallbacks = lifecycleCallbacks;

        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Only detaches; the listener, shake detector and tracked names stay as they are.
     */
    public void unregister(Context context) {
        Application application = (Application) context.getApplicationContext();
        application.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.onActivityStopped(activity);
        }
        // List.remove drops only the first matching name, so another running instance of the same
        // class keeps the app in the foreground.
        activityNames.remove(activity.getLocalClassName());
        boolean appGoesBackground = activityNames.size() == 0;
        // Runs on every stop, not only on the switch to background, so a configured activity is
        // finished once it stops.
        dismissActivitiesIfNeeded(activity);

        if (appGoesBackground) {

            // Stores the time the app went to the background under BKTimedEventPausedTime.
            PreferenceStore.getInstance(activity).putLong("BKTimedEventPausedTime", ClockUtils.now());

            BKUtilLogger.showInfoLog("bk_test", "APP_STATUS App going to background");
            listener.onAppGoesBackground();
            shakeDetector.stop();
        }

    }

    /**
     * Collects the permissions that are not granted yet and stores them in the
     * activity's intent under {@code BK_Permissions}.
     *
     * @param activity the activity whose permissions are checked.
     */
    private void collectPermissions(Activity activity) {

        // Example: with bkFetchLocation true, fine location granted, and coarse location and
        // storage not granted, the extra becomes [WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION];
        // with everything granted it is an empty array.
        List<String> permissions = new ArrayList<>();
        String[] permissionArray;
        try {
            if (activity.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // Location permissions are only collected when location fetching is enabled.
            if (PreferenceStore.getInstance(activity).getBoolean("bkFetchLocation", false)) {

                BKUtilLogger.showDebugLog("bk_test","Perm fetchLOcation:"+ PreferenceStore.getInstance(activity).getBoolean("bkFetchLocation", false));

                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }

                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);

            BKUtilLogger.showDebugLog("bk_test", activity.getLocalClassName() + "  permission Array" + Arrays.toString(permissionArray)+"permissionarray length:"+permissionArray.length+permissions.size()+permissions.toString());

            // The extra is written even when the array is empty. If an exception happens before
            // this line, the intent gets no extra.
            activity.getIntent().putExtra("BK_Permissions", permissionArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Call this method to set up the lifecycle listeners for background handling
     * and shake operations.
     */
    public void register(Context context, BKAppStatusListener listener) {
        // Clears the shared paused flag and pending events before the callbacks go live.
        resetState();
        register(context, listener, null);
        // Only this overload creates the shake detector that the foreground and background
        // switches call.
        shakeDetector = new ShakeDetector(context);
        QuadaVan.getBKInstance().createWorkScheduler(context);
    }

    /**
     * Resets the paused flag and clears the pending events.
     */
    private void resetState() {
        QuadaVanCore.getInstance().isPaused = false;
        QuadaVanCore.getInstance().pendingEvents.clear();
    }

    public static BKAppStatusUtil getInstance() {
        return instance;
    }

    /**
     * True while at least one started activity has not yet stopped.
     */
    public boolean isAppInForeground() {
        return !activityNames.isEmpty();
    }

    /**
     * Dismisses the activities whose type is configured under {@code DismissActivities}.
     *
     * @param activity the activity to check.
     */
    private void dismissActivitiesIfNeeded(Activity activity) {
        try {

            if (activity instanceof BKBaseActivity) {
                // DismissActivities is a list of activity type values; a null list or an activity
                // with no type means nothing is dismissed.
                ArrayList<Integer> dismissActivitiesList = ConfigReader.readIntegerList(activity, "DismissActivities");
                ActivityConfig config = ((BKBaseActivity) activity).getActivityDelegate();
                if (dismissActivitiesList != null && config.getActivityType() != null && dismissActivitiesList.contains(config.getActivityType().getValue())) {

                    // The joined prefix and suffix name this activity's entries in the core's
                    // pendingBatch and pendingEvents.
                    String activityKey = UiUtils.concat(config.getKeyPrefix(), config.getKeySuffix());

                    // Drop the activity's key from the pending collections.
                    if (QuadaVanCore.getInstance().pendingBatch.contains(activityKey))
                        QuadaVanCore.getInstance().pendingBatch.remove(activityKey);


                    if (QuadaVanCore.getInstance().pendingEvents.contains(activityKey))
                        QuadaVanCore.getInstance().pendingEvents.remove(activityKey);

                    BKUtilLogger.devE("App status==dismissActivities::" + QuadaVan.getBKInstance());

                    // Any exception in these steps is swallowed, and the activity stays open if
                    // the exception comes before finish.
                    activity.finish();
                }
            } else {
                BKUtilLogger.showInfoLog("bk_test", " current activity is not belongs to nimbus sdk" + activity);
            }

        } catch (Exception e) {

        }
    }

    /**
     * onAppComesForeground gets the activity whose start brought the app forward, and
     * onAppRemovedFromRecentsList fires only from onTaskRemoved.
     */
    public interface BKAppStatusListener {

        /**
         * Triggered when app goes background.
         */
        void onAppGoesBackground();

        /**
         * Triggered when app comes foreground.
         */
        void onAppComesForeground(Activity activity);

        void onAppRemovedFromRecentsList();
    }

}
