/*
 * Plays frames from a FrameSource on a background thread and hands each one to drawFrame, which
 * subclasses implement. startAnimation clears the volatile stopped flag and starts a new thread;
 * run loops until stop sets the flag, and isRunning reports its negation.
 */
package com.quadavan.push.internal;

import android.graphics.Bitmap;
import android.os.SystemClock;

public abstract class FrameAnimator implements Runnable {

    private final FrameSource frameSource;
    private volatile boolean stopped;

    public FrameAnimator(FrameSource frames) {
        this.frameSource = frames;
    }

    public void startAnimation() {
        stopped = false;
        Thread thread = new Thread(this, getClass().getName());
        thread.start();
    }

    @Override
    public void run() {
        // getFrame and getDelay are called before the count is checked, so the source must accept
        // index 0 even when it has no frames; an empty source is polled every 250 ms without
        // advancing.
        for (int frameIndex = 0; !stopped; ) {
            Bitmap currentFrame = frameSource.getFrame(frameIndex);
            int delay = frameSource.getDelay(frameIndex);
            int frameCount = frameSource.getFrameCount();
            if (frameCount == 0) {
                SystemClock.sleep(250);
                continue;
            }
            drawFrame(frameIndex, currentFrame, delay, frameCount);
            frameIndex++;
            // The count is read again after drawing, so a source that shrank in the meantime still
            // wraps to 0; for example, index 4 of a source now holding 4 frames goes back to 0.
            if (frameIndex >= frameSource.getFrameCount()) frameIndex = 0;
            SystemClock.sleep(delay);
        }
        stopped = true;
    }

    protected abstract void drawFrame(int frameIndex, Bitmap currentFrame, int delay, int frameCount);

    public boolean isRunning() {
        return !stopped;
    }

    public void stop() {
        stopped = true;
    }
}
