/*
 * Static helpers for building notifications. They cover text formatting through UiUtils and image
 * scaling to a fixed size that depends on the number of action buttons. They also create the
 * single high-importance channel on Android O and later, and decode image files.
 */
package com.quadavan.push.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.quadavan.utils.UiUtils;

public class NotificationHelper {

    /**
     * Used by scaleBitmap for the no-button case; these fields are non-final, so changing them
     * alters that size for every later call.
     */
    static int defaultWidth = 500;
    static int defaultHeight = 256;

    public static String formatPlainText(String value) {
        return UiUtils.stripHtml(value);
    }

    public static SpannableStringBuilder formatStyledText(String value) {
        return UiUtils.htmlToSpannable(value);
    }

    /**
     * Target size depends on buttonCount: above 2 gives 500x160, 1 or 2 gives 500x230, and 0
     * or less gives 500x256. The source aspect ratio is not kept.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int buttonCount) {
        int width = defaultWidth;
        int height = defaultHeight;
        if (buttonCount > 2) {
            width = 500;
            height = 160;
        } else if (buttonCount > 0) {
            width = 500;
            height = 230;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Pair<String, CharSequence> getDefaultChannel() {
        return new Pair<>("notifications", "notifications");
    }

    public static void setupChannel(Context context, NotificationCompat.Builder builder) {

        // Channels exist only from API 26 (O); on older versions the builder is left without a
        // channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        // The id and the name are both "notifications". Creating a channel whose id already exists
        // does not add a second one, so this can run for every notification.
        NotificationChannel channel = new NotificationChannel(getDefaultChannel().first, getDefaultChannel().second, NotificationManager.IMPORTANCE_HIGH);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    
        builder.setChannelId(getDefaultChannel().first);
    }

    public static Bitmap decodeBitmapFile(String imagePath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution. Any failure, including a path that
            // cannot be decoded, returns null.
            options.inSampleSize = 1;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (Exception e) {
        }
        return bitmap;
    }
}
