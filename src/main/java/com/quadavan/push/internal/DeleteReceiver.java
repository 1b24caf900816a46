package com.quadavan.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadavan.core.log.LogHook;

/**
 * Told when a non-animated push notification is swiped away; it only logs.
 */
public class DeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHook.debug("notification dismissed:" + intent.getIntExtra("notificationId", 0));
    }
}
