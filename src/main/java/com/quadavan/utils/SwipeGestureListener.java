package com.quadavan.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that reports a vertical swipe: a fling that moves farther up or down than
 * sideways, by at least SWIPE_DISTANCE pixels.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public interface SwipeCallback {
        /** dy: the vertical distance of the swipe, negative upwards. */
        void onSwipe(float dy);
    }

    private static final int SWIPE_DISTANCE = 50;
    private SwipeCallback swipeCallback;

    public void setSwipeCallback(SwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // a detector only reports a fling of a gesture whose down event was taken
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || swipeCallback == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) >= SWIPE_DISTANCE) {
            swipeCallback.onSwipe(dy);
            return true;
        }
        return false;
    }
}
