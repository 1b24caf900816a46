/*
 * Static helpers for push notifications. They read the title, message and short text from the
 * payload bundle, choose title and message line limits by layout and button count, and make
 * notification ids. They also build the PendingIntents and the action Intent that receivers use.
 * The delete intents use the notification id as request code, so each notification gets its own
 * PendingIntent. createActionIntent resolves the app's receiver class from manifest meta-data, and
 * AnimatedLayoutListener uses it to forward action taps.
 */
package com.quadavan.push.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.quadavan.push.PushCallbacks;
import com.quadavan.push.PushNotifier;

import java.util.Random;

public class NotificationUtils {

    /**
     * Returns the icon resource id from the app's own ApplicationInfo, or 0 when the package
     * lookup fails or no icon is set.
     */
    public static int getAppIconResId(Context mContext) {

        final PackageManager pm = mContext.getPackageManager();
        int appIcon = 0;
        try {
            appIcon = pm.getApplicationInfo(mContext.getPackageName(), 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appIcon;
    }

    /**
     * Uses createUniqueId and falls back to an unrestricted Random int if that throws
     * NumberFormatException; either path can yield a negative id.
     */
    public static int generateId() {
        int notificationId;
        try {
            notificationId = createUniqueId();
        } catch (NumberFormatException e) {
            Random rand = new Random();
            notificationId = rand.nextInt();
        }
        return notificationId;

    }

    /**
     * True only when emsg is present and non-empty, the same test getMessage uses before letting
     * emsg replace alert.
     */
    public static Boolean hasExpandedMessage(Bundle bundle) {
        boolean hasExpandedMessage = false;
        if (bundle.containsKey("emsg") && !bundle.getString("emsg").isEmpty()) {
            hasExpandedMessage = true;
        }
        return hasExpandedMessage;
    }

    public static String getTitle(Bundle bundle) {

        String title = "";
        if (bundle.containsKey("title") && !TextUtils.isEmpty(bundle.getString("title"))) {
            title = bundle.getString("title");
        }
        // etitle wins over title whenever it is non-empty, so with title "A" and etitle "B" the
        // result is "B"; with neither, the result is an empty string.
        if (bundle.containsKey("etitle") && !bundle.getString("etitle").isEmpty()) {
            title = bundle.getString("etitle");
        }
        return title;
    }

    /* Current time plus a random offset, truncated to int */
    public static int createUniqueId() {
        long id = System.currentTimeMillis();
        Random rand = new Random();
        // maxInt is 1 to 1000 and nextInt(maxInt) is 0 to maxInt-1, so the offset is 0 to 999; for
        // example, nextInt(1000) returning 4 gives maxInt 5 and an offset of 0 to 4.
        int maxInt = rand.nextInt(1000) + 1;
        id += rand.nextInt(maxInt);
        // The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative
        // and two calls can produce the same value.
        return (int) id;
    }

    public static String getShortText(Bundle bundle) {
        String shortText = "";
        if (bundle.containsKey("sTxt") && !TextUtils.isEmpty(bundle.getString("sTxt"))) {
            shortText = bundle.getString("sTxt");
        }
        return shortText;
    }

    public static PendingIntent createGifDeleteIntent(String action, int id, Context c) {
        Intent intent = new Intent(c, GifNotificationDeleteReceiver.class);
        intent.setAction(action);
        intent.putExtra("gifNotificationId", id);
        // The id is the request code, so each notification id gets its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same id and action. FLAG_IMMUTABLE
        // means the sender cannot fill in or change the intent.
        return PendingIntent.getBroadcast(c, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Last value handed out by timestampId; it is shared by all callers and only touched inside
     * that synchronized method.
     */
    private static int lastTimestampId;

    public static synchronized int timestampId() {
        // Taking the modulo before the cast keeps the clock in 0..Integer.MAX_VALUE-1, so it is
        // never negative. A second call in the same millisecond gets the next number, so the
        // PendingIntents of one notification (buttons, slides, content) keep their own extras.
        lastTimestampId = Math.max(lastTimestampId + 1, (int) (System.currentTimeMillis() % Integer.MAX_VALUE));
        return lastTimestampId;
    }

    public static String getSessionEventId(Context context) {
        String sessionEventId = "";
        // With no callbacks registered, the id is an empty string.
        PushCallbacks handler = PushNotifier.handler;
        if (handler != null) {
            sessionEventId = handler.getSessionEventId(context);
        }
        return sessionEventId;
    }

    public static String getMessage(Bundle bundle) {
        String message = "";
        if (bundle.containsKey("alert") && !TextUtils.isEmpty(bundle.getString("alert"))) {
            message = bundle.getString("alert");
        }
        // A non-empty "emsg" overrides "alert", with the same non-null rule as hasExpandedMessage.
        if (bundle.containsKey("emsg") && !bundle.getString("emsg").isEmpty()) {
            message = bundle.getString("emsg");
        }
        return message;
    }

    /**
     * Returns (title, message) line limits. "inline-image" gives (1,2). "simple-push" and "icon"
     * give (1,2) above 2, (2,3) for 1–2, and (2,0) otherwise. Other types give (1,1) above 2, else
     * (1,2). A null layoutType throws inside the try and yields (1,1).
     */
    public static Pair resolveLineLimits(String layoutType, int buttonCount) {
        int titleLines = 0;
        int messageLines = 0;
        try {
            if (layoutType.equals("inline-image")) {
                titleLines = 1;
                messageLines = 2;
            } else if (layoutType.equals("simple-push") || layoutType.equals("icon")) {
                if (buttonCount > 0) {
                    titleLines = buttonCount > 2 ? 1 : 2;
                    messageLines = buttonCount > 2 ? 2 : 3;

                } else {
                    titleLines = 2;
                    messageLines = 0;
                }
            } else {
                if (buttonCount > 2) {
                    messageLines = 1;
                    titleLines = 1;
                } else {
                    titleLines = 1;
                    messageLines = 2;
                }
            }
        } catch (Exception ex) {
            titleLines = 1;
            messageLines = 1;
        }
        return new Pair<Integer, Integer>(titleLines, messageLines);
    }

    public static Intent createActionIntent(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in; without it that bundle is
            // null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                String receiverClassName = bundle.getString("BkPushActionReceiver");
                if (receiverClassName != null) {
                    Class receiver = null;
                    try {
                        // The class name comes from the BkPushActionReceiver meta-data entry and
                        // is loaded by name, so it must be the fully qualified class name.
                        receiver = Class.forName(receiverClassName);
                        return new Intent(context, receiver);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package lookup fails, the meta-data or the key is missing, or the class
        // cannot be loaded. The returned Intent has no component, so the action the caller sets
        // alone routes the broadcast.
        return new Intent();
    }

    public static PendingIntent createDeleteIntent(String action, int id, Context c) {
        Intent intent = new Intent(c, DeleteReceiver.class);
        intent.setAction(action);
        intent.putExtra("notificationId", id);
        // Same request-code and flag scheme as createGifDeleteIntent, but aimed at DeleteReceiver,
        // with the id stored under notificationId.
        return PendingIntent.getBroadcast(c, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
