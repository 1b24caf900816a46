/*
 * Static helpers shared by UI code: background drawables, HTML to plain text or styled spans,
 * Glide image loading, relative times, and small string, list and map conversions. htmlToSpannable
 * does the most work. It parses HTML in compact mode and lays a black foreground over the whole
 * text. It then re-attaches each parsed color and style span so it sits above that default, and
 * trims leading and trailing newlines. parseActivityType and isAdType work on the BKActivityTypes
 * enum, and isAppMemoryEnabled reads a flag through PreferenceStore.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.StateSet;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import com.quadavan.R;
import com.quadavan.activitymanager.BKActivityTypes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class UiUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * The shape is wrapped in a StateListDrawable holding only the wildcard state, so it shows in
     * every view state. The radius 8 and stroke width 1 are raw pixels, not dp.
     */
    public static Drawable createCornerDrawable(int fillColor, int strokeColor, boolean hasBorder) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8);
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(fillColor);
        if (hasBorder) {
            shape.setStroke(1, strokeColor);
        }

        StateListDrawable bg = new StateListDrawable();
        bg.addState(StateSet.WILD_CARD, shape);
        return bg;
    }

    /**
     * The parsed text is copied into a char array so the result is a plain String with no spans.
     * If parsing throws, the input comes back unchanged.
     */
    public static String stripHtml(String html) {
        String newString = html;
        try {

            Spanned spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT);
            char[] chars = new char[spanned.length()];
            TextUtils.getChars(spanned, 0, spanned.length(), chars, 0);
            newString = new String(chars);
        } catch (Exception e) {
        }
        return newString;
    }


    public static SpannableStringBuilder htmlToSpannable(String html) {
        Spanned spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT, null, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        ForegroundColorSpan[] fgSpans = builder.getSpans(0, builder.length(), ForegroundColorSpan.class);
        // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start takes the black default, but
        // text appended at the end does not.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("black")),
                0, spanned.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Each parsed color span is removed and re-attached with the same range and flags. This
        // puts it after the black default in span order, so its own color shows inside its range.
        for (int i = fgSpans.length - 1; i >= 0; i--) {
            ForegroundColorSpan span = fgSpans[i];
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flag = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new ForegroundColorSpan(span.getForegroundColor()), start, end, flag);
        }

        BackgroundColorSpan[] bgSpans = builder.getSpans(0, builder.length(), BackgroundColorSpan.class);
        for (int i = bgSpans.length - 1; i >= 0; i--) {
            BackgroundColorSpan span = bgSpans[i];
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flag = builder.getSpanFlags(span);

            builder.removeSpan(span);
            builder.setSpan(new BackgroundColorSpan(span.getBackgroundColor()), start, end, flag);
        }

        StyleSpan[] stSpans = builder.getSpans(0, builder.length(), StyleSpan.class);

        for (int i = stSpans.length - 1; i >= 0; i--) {
            StyleSpan span = stSpans[i];
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flag = builder.getSpanFlags(span);

            // Starting from NORMAL means any style other than bold, italic or bold-italic maps to
            // plain.
            Typeface newTypeface = Typeface
                    .create("", Typeface.NORMAL);
            if (span.getStyle() == Typeface.BOLD) {
                newTypeface = Typeface.create("", Typeface.BOLD);
            } else if (span.getStyle() == Typeface.ITALIC) {
                newTypeface = Typeface.create("", Typeface.ITALIC);
            } else if (span.getStyle() == Typeface.BOLD_ITALIC) {
                newTypeface = Typeface
                        .create("", Typeface.BOLD_ITALIC);
            }

            builder.removeSpan(span);
            // On API 28 and later, the replacement takes its style from the created Typeface.
            // Below that, only bold, italic and bold-italic are re-added, and any other style span
            // is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                builder.setSpan(new StyleSpan(newTypeface.getStyle()), start, end, flag);
            } else {
                if (span.getStyle() == Typeface.BOLD) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
                } else if (span.getStyle() == Typeface.ITALIC) {
                    builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flag);
                } else if (span.getStyle() == Typeface.BOLD_ITALIC) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, flag);
                }
            }
        }

        return trimNewlines(builder);
    }

    /**
     * Counts the newlines at each end on a String copy, then deletes that many characters from the
     * builder, so spans in the middle survive. Example: "\n\nHi\n" gives startCount 2 and endCount
     * 1, leaving "Hi". Text made only of newlines is all counted by the first loop, so endCount
     * stays 0.
     */
    private static SpannableStringBuilder trimNewlines(SpannableStringBuilder builder) {
        try {
            String inputStr = builder.toString();
            int startCount = 0;
            while (inputStr.length() > 0 && inputStr.startsWith("\n")) {
                inputStr = inputStr.substring(1);
                startCount++;
            }
            int endCount = 0;
            while (inputStr.length() > 0 && inputStr.endsWith("\n")) {
                inputStr = inputStr.substring(0, inputStr.length() - 1);
                endCount++;
            }
            builder = builder.delete(0, startCount);
            builder = builder.delete(builder.length() - endCount, builder.length());
        } catch (Exception e) {
        }
        return builder;
    }

    /**
     * Splits on StringTokenizer's default whitespace delimiters. Empty or all-whitespace input
     * gives an empty list.
     */
    public static List<String> tokenize(String input) {
        List<String> tokens = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(input);
        while (st.hasMoreElements()) {
            tokens.add((String) st.nextElement());
        }
        return tokens;
    }

    /**
     * getDimension returns pixels for the current screen, and the cast drops any fraction, so 47.9
     * becomes 47.
     */
    public static int getActionButtonHeight(Context context, boolean isActionFlow) {
        float height = 0;
        if (isActionFlow) {
            height = context.getResources().getDimension(R.dimen.bk_action_flow_button_height);
        } else {
            height = context.getResources().getDimension(R.dimen.bk_action_button_height);
        }
        return (int) height;
    }

    /**
     * A null or empty list gives an empty array. A null element throws NullPointerException when
     * it is unboxed.
     */
    public static int[] toIntArray(List<Integer> value) {
        if (value == null || value.size() == 0) {
            return new int[0];
        } else {
            int[] b = new int[value.size()];
            for (int i = 0; i < value.size(); i++) {
                b[i] = value.get(i).intValue();
            }
            return b;
        }
    }

    /**
     * The result comes from DateUtils.getRelativeTimeSpanString with minute resolution, measured
     * against the current clock. If anything throws, including the cast of its CharSequence to
     * String, "just now" is returned.
     */
    public static String formatRelativeTime(long timeStamp) {
        try {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
            Date timeDate = new Date(timeStamp);
            String notificationDateTimeString = sdf.format(timeDate);
            CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(timeDate.getTime(),
                    Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
            return (String) relativeTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "just now";
    }

    /**
     * A null map, a missing key and a null value all return null. Otherwise the value's toString
     * is returned, so 5 becomes "5".
     */
    public static String getStringValue(Map<String, Object> data, String key) {
        if (data != null) {
            Object obj = data.get(key);
            if (obj != null) {
                return obj.toString();
            }
        }
        return null;
    }

    /**
     * Circular mode adds Glide's circle-crop transform before loading into the view.
     */
    public static void loadResourceImage(Context context, int res, ImageView target, boolean isCircular) {
        if (isCircular)
            Glide.with(context).load(res).apply(RequestOptions.circleCropTransform()).into(target);
        else
            Glide.with(context).load(res).into(target);
    }

    public static String replacePlaceholders(String input, Map<String, Object> expertOptions) {
        if (input == null || input.length() == 0) {
            return "";
        }
        if (expertOptions != null) {
            Set<String> keys = expertOptions.keySet();
            for (String key : keys) {
                if (key.startsWith("@")) {
                    if (input.contains(key)) {
                        Object obj = expertOptions.get(key);
                        input = input.replace(key, obj == null ? "" : obj.toString());
                    }
                }
            }
        }
        return input;
    }

    /**
     * Reads the string as a decimal ordinal into BKActivityTypes.values(), so reordering the enum
     * changes the mapping. Listed cases map to themselves, and any other constant yields
     * ACTIVITY_ANY. Non-numeric input throws NumberFormatException, and an out-of-range number
     * throws ArrayIndexOutOfBoundsException. Neither is caught here.
     */
    public static BKActivityTypes parseActivityType(String activityType) {

        BKActivityTypes resultType = BKActivityTypes.ACTIVITY_ANY;
        int typePosition = Integer.parseInt(activityType);
        BKActivityTypes convertType = BKActivityTypes.values()[typePosition];
        switch (convertType) {
            case ACTIVITY_ANY:
                resultType = BKActivityTypes.ACTIVITY_ANY;
                break;

            case ACTIVITY_SURVEY:
                resultType = BKActivityTypes.ACTIVITY_SURVEY;
                break;

            case ACTIVITY_RATINGS:
                resultType = BKActivityTypes.ACTIVITY_RATINGS;
                break;

            case ACTIVITY_BANNER_AD:
                resultType = BKActivityTypes.ACTIVITY_BANNER_AD;
                break;

            case ACTIVITY_FULLSCREEN_AD:
                resultType = BKActivityTypes.ACTIVITY_FULLSCREEN_AD;
                break;

            case ACTIVITY_CUSTOM_AD:
                resultType = BKActivityTypes.ACTIVITY_CUSTOM_AD;
                break;

            case ACTIVITY_OPINION_POLL:
                resultType = BKActivityTypes.ACTIVITY_OPINION_POLL;
                break;

            case ACTIVITY_TUTORIAL:
                resultType = BKActivityTypes.ACTIVITY_TUTORIAL;
                break;

            case ACTIVITY_IN_APP_MESSAGE:
                resultType = BKActivityTypes.ACTIVITY_IN_APP_MESSAGE;
                break;

            case ACTIVITY_BADGES:
                resultType = BKActivityTypes.ACTIVITY_BADGES;
                break;

            case ACTIVITY_SCREEN_TIPS:
                resultType = BKActivityTypes.ACTIVITY_SCREEN_TIPS;
                break;

            case ACTIVITY_TRIVIA:
                resultType = BKActivityTypes.ACTIVITY_TRIVIA;
                break;

            case ACTIVITY_WEB_COMPONENT:
                resultType = BKActivityTypes.ACTIVITY_WEB_COMPONENT;
                break;

            case ACTIVITY_MINI_GAMES:
                resultType = BKActivityTypes.ACTIVITY_MINI_GAMES;
                break;
        }
        return resultType;
    }

    /**
     * Draws a filled circle in the given color onto a square ARGB bitmap 8 dp per side, rounded to
     * pixels, so 16×16 px at density 2.0. If anything fails it prints the stack trace and returns
     * null.
     */
    public static Bitmap createColorBitmap(int color, Context context) {
        Bitmap result;
        try {
            int alpha = Color.alpha(color);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] -= 0.1;
            int newColor = Color.HSVToColor(alpha, hsv);
            hsv[2] += 0.3;
            newColor = Color.HSVToColor(alpha, hsv);

            GradientDrawable shape = new GradientDrawable();
            int size = 8;
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);

            StateListDrawable bg = new StateListDrawable();
            bg.addState(StateSet.WILD_CARD, shape);
            float density = context.getResources().getDisplayMetrics().density;

            int dotSize = Math.round((size) * density);

            result = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            bg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            bg.draw(canvas);
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The oval fills the bounds it is given, so a square view shows a circle.
     */
    public static Drawable createOvalDrawable(int fillColor, int strokeColor, boolean hasBorder) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(fillColor);
        if (hasBorder) {
            shape.setStroke(1, strokeColor);
        }
        StateListDrawable bg = new StateListDrawable();
        bg.addState(StateSet.WILD_CARD, shape);
        return bg;
    }

    /**
     * Square-cornered counterpart of the rounded drawable, with the same optional 1 px border.
     */
    public static Drawable createRectDrawable(int fillColor, int strokeColor, boolean hasBorder, BKActivityTypes activityType) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(fillColor);
        if (hasBorder) {
            shape.setStroke(1, strokeColor);
        }
        StateListDrawable bg = new StateListDrawable();
        bg.addState(StateSet.WILD_CARD, shape);
        return bg;
    }

    /**
     * Joins with a bare comma, so ["a","b","c"] gives "a,b,c". A null or empty list gives "", and
     * a null element is written as "null".
     */
    public static String joinWithCommas(List<String> list){
        if(list == null || list.size() == 0){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < list.size(); i++){
            if(i == list.size() - 1){
                builder.append(list.get(i));
            }else{
                builder.append(list.get(i)).append(",");
            }
        }
        return builder.toString();
    }

    public static String nullToEmpty(String string){
        return string == null ? "" : string;
    }

    /**
     * A null argument shows up in the result as the text "null".
     */
    public static String concat(String a, String b){
        return (a + b);
    }

    /**
     * Only banner and custom ads count; fullscreen ads return false.
     */
    public static boolean isAdType(BKActivityTypes activityType){
        return activityType == BKActivityTypes.ACTIVITY_BANNER_AD || activityType == BKActivityTypes.ACTIVITY_CUSTOM_AD;
    }

    /**
     * Defaults to true when "bkStorageAppMemory" has never been stored.
     */
    public static boolean isAppMemoryEnabled(Context con){
        PreferenceStore prefStore = PreferenceStore.getInstance(con);
        return prefStore.getBoolean("bkStorageAppMemory", true);
    }

    /**
     * The string goes through Uri.parse before it reaches Glide.
     */
    public static void loadUriImage(Context context, String uri, ImageView target, boolean isCircular) {
        if (isCircular)
            Glide.with(context).load(Uri.parse(uri)).apply(RequestOptions.circleCropTransform()).into(target);
        else
            Glide.with(context).load(Uri.parse(uri)).into(target);
    }

    /**
     * Same substitution as the other overload, with the map and input arguments in the opposite
     * order.
     */
    public static String replacePlaceholders(Map<String, Object> expertOptions, String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        if (expertOptions != null) {
            Set<String> keys = expertOptions.keySet();
            for (String key : keys) {
                if (key.startsWith("@")) {
                    if (input.contains(key)) {
                        Object obj = expertOptions.get(key);
                        input = input.replace(key, obj == null ? "" : obj.toString());
                    }
                }
            }
        }
        return input;
    }
}
