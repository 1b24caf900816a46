package com.quadavan.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.quadavan.utils.UiUtils;

/**
 * Converts dp to pixels and screen percentages to pixel sizes.
 */
public class DensityUtils {

	public static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * The given percent of the screen width (isWidth) or height, in pixels; percent 0 asks for
	 * the default size, 90 percent.
	 */
	public static int getDimension(boolean isWidth, int percent, Context context) {
		percent = percent == 0 ? 90 : percent;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (isWidth ? metrics.widthPixels : metrics.heightPixels) * percent / 100;
	}

	/**
	 * The layout type does not change the size: every layout is sized by the screen.
	 */
	public static int getDimension(boolean isWidth, int percent, Context context, int layoutType) {
		return getDimension(isWidth, percent, context);
	}

	public static void loadImage(Context context, String uri, ImageView target) {
		UiUtils.loadUriImage(context, uri, target, false);
	}
}
