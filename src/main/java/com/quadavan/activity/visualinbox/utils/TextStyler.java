/*
 * Applies style objects from the inbox config to views, one key at a time, so a missing key leaves
 * that part of the view unchanged. Text styles set text, color and sp size. Image styles load the
 * src uri and then tint it. A background image is set only when its file decodes.
 */
package com.quadavan.activity.visualinbox.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.utils.UiUtils;

import org.json.JSONObject;

/**
 * Applies the style objects of the inbox config asset: "text", "color" (#RRGGBB) and "fontSize"
 * (sp) for texts; "src" (image uri) and "color" (tint) for images; a background image from a file path.
 */
public class TextStyler {

    public static void applyStyle(TextView view, JSONObject style, Context context) {
        if (style.has("text")) {
            view.setText(style.optString("text"));
        }
        if (style.has("color")) {
            // Color.parseColor throws IllegalArgumentException for text it can't read, and nothing
            // here catches it.
            view.setTextColor(Color.parseColor(style.optString("color")));
        }
        if (style.has("fontSize")) {
            // Sp units follow the user's font scale: fontSize 14 is 14sp, drawn larger when the
            // system font is enlarged.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) style.optDouble("fontSize"));
        }
    }

    public static void applyTextStyle(TextView view, JSONObject style, Context context) {
        applyStyle(view, style, context);
    }

    public static void applyImageStyle(ImageView view, JSONObject style, Context context) {
        if (style.has("src")) {
            UiUtils.loadUriImage(context, style.optString("src"), view, false);
        }
        if (style.has("color")) {
            // SRC_IN keeps the image's alpha and replaces its colors with the tint, so icons
            // become one solid color.
            view.setColorFilter(Color.parseColor(style.optString("color")), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setBackgroundImage(Context context, String src, View target) {
        // createFromPath returns null for a missing or undecodable file, and then the current
        // background stays.
        Drawable image = Drawable.createFromPath(src);
        if (image != null) {
            target.setBackground(image);
        }
    }
}
