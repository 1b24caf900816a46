/*
 * Handles a tap on an action of a push notification: it dismisses the notification and forwards
 * the payload strings to the receiver that the app names in its manifest. For animated layouts it
 * first stops the frame animation and also cancels the notification a second time after a short
 * delay.
 */
package com.quadavan.push.internal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.quadavan.core.log.LogHook;

public class AnimatedLayoutListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // These defaults are sent when the intent has no extras, and notification id 0 is then
        // cancelled; when a key is absent, getStringExtra can still replace them with null.
        int notificationId = 0;
        String appData = "";
        String bkMetadata = "";
        String actionData = "";
        if (extras != null) {
            LogHook.debug("animated listener");
            actionData = intent.getStringExtra("action");
            String layoutType = intent.getStringExtra("layoutType");
            appData = intent.getStringExtra("appData");
            bkMetadata = intent.getStringExtra("bkMetadata");
            notificationId = intent.getIntExtra("notifId", 0);
            if (layoutType != null && layoutType.equals("animated-msg")) {
                GifNotificationDeleteReceiver.stopAnimation(notificationId);
                // Copied into a local that is never reassigned, because the anonymous Runnable can
                // only capture effectively final variables and notificationId is assigned twice.
                int id = notificationId;
                // new Handler() binds to the looper of the calling thread, here the receiver's
                // main thread, so the second cancel runs there 250 ms after the immediate one
                // below.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(id);
                    }
                },250);
            }
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
        Intent deeplinkIntent = NotificationUtils.createActionIntent(context);
        // The action is the package name plus .BkPushAction. When createActionIntent found no
        // receiver class the intent has no component, and this action alone decides who receives
        // it.
        deeplinkIntent.setAction(context.getPackageName() + ".BkPushAction");
        deeplinkIntent.putExtra("appData", appData);
        deeplinkIntent.putExtra("actionData", actionData);
        deeplinkIntent.putExtra("bkMetadata", bkMetadata);
        deeplinkIntent.putExtra("BkLaunchOption", NotificationUtils.getSessionEventId(context));
        context.sendBroadcast(deeplinkIntent);
    }
}
