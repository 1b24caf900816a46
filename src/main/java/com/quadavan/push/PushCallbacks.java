package com.quadavan.push;

import android.content.Context;
import android.os.Bundle;

/**
 * Hooks the push code calls back into the SDK through PushNotifier.handler. For the two int
 * methods, Integer.MIN_VALUE means "none".
 */
public interface PushCallbacks {

    void handlePushNotification(Context context, Bundle extras);

    String getSessionEventId(Context context);

    int getSmallIconColor(Bundle extras, Context context);

    int getSmallIcon(Bundle extras, Context context);
}
