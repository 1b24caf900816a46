/*
 * Routes incoming push payloads either to the app's registered callbacks or to
 * PushNotificationHandler, which builds the system notification. showNotification checks the
 * bundle and then picks a path. Pushes from a worker, and pushes that arrive while the app is in
 * the background, go to buildNotification; foreground pushes go to handler. pendingBundles is a
 * shared static map of payloads keyed by their bk value: showPooledNotification replays an entry
 * and removePooledNotification drops one.
 */
package com.quadavan.push;

import android.content.Context;
import android.os.Bundle;

import com.quadavan.QuadaVan;
import com.quadavan.core.log.LogHook;
import com.quadavan.core.util.ContextUtils;
import com.quadavan.push.internal.PushNotificationHandler;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;

import java.util.HashMap;
import java.util.Map;

public class PushNotifier {

    /**
     * Must be assigned before a push arrives while the app is in the foreground, since
     * showNotification calls it there without a null check; NotificationUtils also reads it for
     * the session event id.
     */
    public static PushCallbacks handler = null;
    public static HashMap<String, Bundle> pendingBundles = new HashMap<String, Bundle>();

    public static void showNotification(Context context, Bundle bundle, boolean isFromWorker) {
        if (bundle == null) {
            LogHook.error("Invalid parameters in enhanced push notification");
        } else if (!bundle.containsKey("bk")) {
            LogHook.error("bundle doesnot have bk key");
        } else {
            // A worker call skips the foreground check and always builds the notification.
            if (isFromWorker) {
                buildNotification(bundle, context);
            } else if (ContextUtils.isAppInForeground(context)) {
                LogHook.debug("app foreground");
                handler.handlePushNotification(context, bundle);
            } else {
                buildNotification(bundle, context);
            }
        }
    }

    public static void showPooledNotification(Context context) {
        BKUtilLogger.showInfoLog("bk_test", "handlePushNotification showNotificationFromPool");
        if (pendingBundles != null && !pendingBundles.isEmpty()) {
            // Takes whichever entry the HashMap iterates first, which is not insertion order, and
            // leaves it in the map; it stays there until removePooledNotification is called with a
            // bundle carrying the same bk value.
            Map.Entry<String, Bundle> entry = pendingBundles.entrySet().iterator().next();
            if (entry != null) {
                Bundle bundle = entry.getValue();
                QuadaVan.getBKInstance().buildEnhancedPushNotification(context, bundle, true);
                BKUtilLogger.showInfoLog("bk_test", "handlePushNotification showNotificationFromPool value : " + bundle.getString("bk"));
            }
        }
    }

    public static void removePooledNotification(Bundle bundle) {
        if (pendingBundles != null && !pendingBundles.isEmpty()) {
            // The key is the bundle's bk string. A missing bk gives null, and removing null does
            // nothing unless a null key was stored.
            String bkId = bundle.getString("bk");
            BKUtilLogger.showInfoLog("bk_test", "handlePushNotification removeNotificationDataFromPool valaue : " + bkId);
            pendingBundles.remove(bkId);
        }
    }

    private static void buildNotification(Bundle bundle, Context context) {
        // Both keys must be present to take the download path; otherwise the notification is
        // posted directly, with null passed for the last two arguments.
        if (bundle.containsKey("bundle_url") && bundle.containsKey("fileName")) {
            String fileName = bundle.getString("fileName");
            String bUrl = bundle.getString("bundle_url");
            if (bUrl != null && !bUrl.trim().equals("") && UiUtils.isAppMemoryEnabled(context)) {
                // Storage permission is required only when the URL is non-blank and
                // UiUtils.isAppMemoryEnabled is true; without it the push is dropped after
                // logging, not shown without its image.
                if (!ContextUtils.hasStoragePermission(context)) {
                    LogHook.error("Permission denied: please provide sdcard permissions to display push with images");
                    return;
                }
            }
            PushNotificationHandler pushNotificationHandler = new PushNotificationHandler(context, bundle);
            // This path is also reached with a null or blank URL, and downloadAndShow receives
            // that URL as it is.
            pushNotificationHandler.downloadAndShow(fileName, bUrl);
        } else {
            PushNotificationHandler pushNotificationHandler = new PushNotificationHandler(context, bundle);
            pushNotificationHandler.postNotification(bundle, context, null, null);
        }
    }


}
