package com.quadavan.push.internal;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.quadavan.core.log.LogHook;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Posts a notification whose image plays a GIF: each frame re-posts the notification under one id
 * until GifNotificationDeleteReceiver.stopAnimation(id) is called.
 */
public abstract class GifNotification {
    /** Time between frames, in ms. The system drops notification updates sent faster than ~5/s. */
    private static final int FRAME_STEP = 200;
    private final NotificationManagerCompat manager;

    public GifNotification(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    /** Called once per frame, so each post carries only that frame's actions. */
    protected abstract RemoteViews createRemoteViews();

    protected abstract Notification buildNotification(RemoteViews views, int notificationId);

    public void startAnimation(String gifPath, final int imageViewId) throws FileNotFoundException {
        InputStream in = new BufferedInputStream(new FileInputStream(gifPath));
        final Movie movie = Movie.decodeStream(in);
        try {
            in.close();
        } catch (IOException ignored) {
        }
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            LogHook.debug("gif could not be decoded:" + gifPath);
            return;
        }
        final int notificationId = NotificationUtils.generateId();
        FrameAnimator animator = new FrameAnimator(new MovieFrames(movie)) {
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

    /** Samples the movie every FRAME_STEP ms; a still GIF gives one frame. */
    private static class MovieFrames implements FrameSource {
        private final Movie movie;
        private final int frameCount;

        MovieFrames(Movie movie) {
            this.movie = movie;
            this.frameCount = Math.max(1, movie.duration() / FRAME_STEP);
        }

        @Override
        public Bitmap getFrame(int index) {
            Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            movie.setTime(index * FRAME_STEP);
            movie.draw(new Canvas(frame), 0, 0);
            return frame;
        }

        @Override
        public int getDelay(int index) {
            return FRAME_STEP;
        }

        @Override
        public int getFrameCount() {
            return frameCount;
        }
    }
}
