package com.quadavan.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stops the frame loop of an animated notification when it is swiped away or tapped.
 */
public class GifNotificationDeleteReceiver extends BroadcastReceiver {

    /** Running animators by notification id; GifNotification registers them. */
    static final Map<Integer, FrameAnimator> animators = new HashMap<>();

    public static void stopAnimation(int notificationId) {
        FrameAnimator animator;
        synchronized (animators) {
            animator = animators.remove(notificationId);
        }
        if (animator != null) {
            animator.stop();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        stopAnimation(intent.getIntExtra("gifNotificationId", 0));
    }
}
