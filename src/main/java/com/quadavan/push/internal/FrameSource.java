package com.quadavan.push.internal;

import android.graphics.Bitmap;

/**
 * Frames played by FrameAnimator. Index 0 must be accepted even when there are no frames.
 */
public interface FrameSource {

    Bitmap getFrame(int index);

    /** How long frame index stays shown, in ms. */
    int getDelay(int index);

    int getFrameCount();
}
