package com.quadavan.push.internal;

import android.app.Notification;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.quadavan.core.log.LogHook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Posts a notification whose image plays a GIF (decoded with Glide's GIF decoder): each frame
 * re-posts the notification under one id until GifNotificationDeleteReceiver.stopAnimation(id).
 */
public abstract class GifNotification {
    /** Shortest time a frame stays shown, in ms. The system drops updates sent faster than ~5/s. */
    private static final int MIN_DELAY = 200;
    private final NotificationManagerCompat manager;

    public GifNotification(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    /** Called once per frame, so each post carries only that frame's actions. */
    protected abstract RemoteViews createRemoteViews();

    protected abstract Notification buildNotification(RemoteViews views, int notificationId);

    public void startAnimation(String gifPath, final int imageViewId) throws FileNotFoundException {
        File file = new File(gifPath);
        InputStream in = new FileInputStream(file);
        final StandardGifDecoder decoder = new StandardGifDecoder(new FrameBitmaps());
        int status = decoder.read(in, (int) file.length());
        try {
            in.close();
        } catch (IOException ignored) {
        }
        if (status != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            LogHook.debug("gif could not be decoded:" + gifPath);
            return;
        }
        final int notificationId = NotificationUtils.generateId();
        FrameAnimator animator = new FrameAnimator(new FrameSource() {
            // FrameAnimator asks for the frames in order, which is how the decoder steps.
            @Override
            public Bitmap getFrame(int index) {
                decoder.advance();
                return decoder.getNextFrame();
            }

            @Override
            public int getDelay(int index) {
                return Math.max(MIN_DELAY, decoder.getDelay(index));
            }

            @Override
            public int getFrameCount() {
                return decoder.getFrameCount();
            }
        }) {
            @Override
            protected void drawFrame(int frameIndex, Bitmap currentFrame, int delay, int frameCount) {
                RemoteViews views = createRemoteViews();
                views.setImageViewBitmap(imageViewId, currentFrame);
                manager.notify(notificationId, buildNotification(views, notificationId));
            }
        };
        synchronized (GifNotificationDeleteReceiver.animators) {
            GifNotificationDeleteReceiver.animators.put(notificationId, animator);
        }
        animator.startAnimation();
    }

    /** Fresh buffers for every frame: a posted frame must not change under the notification. */
    private static class FrameBitmaps implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
