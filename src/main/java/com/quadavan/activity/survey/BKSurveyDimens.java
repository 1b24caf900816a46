/*
 * Turns the fixed dp and sp sizes of the campaign screens into values for the current device. The
 * constructor reads the density, the screen width and the large-screen factor once, and the
 * instance getters reuse them. The static getters recompute the same values from a Context for
 * callers that have no instance. Both px helpers round to the nearest pixel.
 */
package com.quadavan.activity.survey;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes shared by the campaign screens. Text sizes are in sp (for setTextSize); the others are
 * pixels, from dp values scaled by the screen density. Large screens (600dp and wider) get bigger
 * text and padding; indents are in dp because their callers scale them.
 */
public class BKSurveyDimens {

	private final float density;
	private final float scale;
	private final int screenWidth;

	public BKSurveyDimens(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		// The factor scales text and pixel sizes alike: header text of 18 becomes 23.4 sp on a
		// device whose smallest width is 600dp or more.
		scale = isLargeScreen(context) ? 1.3f : 1f;
		screenWidth = metrics.widthPixels;
	}

	private static boolean isLargeScreen(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	private int px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 12dp at density
		// 2.75 and scale 1 gives 33.5, which truncates to 33, and 8dp at density 2 and scale 1.3
		// gives 21.3, which truncates to 21.
		return (int) (dp * density * scale + 0.5f);
	}

	/**
	 * Uses the same formula as the instance px, but reads the density and the large-screen test
	 * from the Context on every call, so it works without a constructed instance.
	 */
	private static int px(float dp, Context context) {
		float factor = isLargeScreen(context) ? 1.3f : 1f;
		return (int) (dp * context.getResources().getDisplayMetrics().density * factor + 0.5f);
	}

	// Text sizes (sp)

	public float getHeaderTextSize() {
		return 18 * scale;
	}

	public float getLargeTextSize() {
		return 20 * scale;
	}

	public float getQuestionTextSize() {
		return 17 * scale;
	}

	public float getLabelTextSize() {
		return 16 * scale;
	}

	public float getTextSize() {
		return 16 * scale;
	}

	public float getThanksTextSize() {
		return 20 * scale;
	}

	public float getOptionTextSize() {
		return 15 * scale;
	}

	public float getDefaultTextSize() {
		return 14 * scale;
	}

	public float getEditTextSize() {
		return 14 * scale;
	}

	public float getInputTextSize() {
		return 14 * scale;
	}

	public float getLegendTextSize() {
		return 12 * scale;
	}

	// Sizes (px)

	public int getScreenWidth() {
		// Raw pixels as read at construction, without the large-screen scale; this instance keeps
		// that value even if the screen later changes.
		return screenWidth;
	}

	public int getTextPadding() {
		return px(12);
	}

	public int getInnerPadding() {
		return px(12);
	}

	public int getQuestionPadding() {
		return px(12);
	}

	public int getHorizontalPadding() {
		return px(16);
	}

	public int getVerticalPadding() {
		return px(10);
	}

	public static int getVerticalPadding(Context context) {
		return px(10, context);
	}

	public static int getDefaultPadding(Context context) {
		return px(8, context);
	}

	public int getGridPadding() {
		return px(16);
	}

	public int getListPadding() {
		return px(8);
	}

	public int getResponsePadding() {
		return px(8);
	}

	public int getBottomBarPadding() {
		return px(8);
	}

	public int getOptionPadding() {
		return px(8);
	}

	public int getContentPadding() {
		return px(8);
	}

	public int getOptionMargin() {
		return px(4);
	}

	public int getEditTextHeight() {
		return px(44);
	}

	public int getEditTextTopMargin() {
		return px(8);
	}

	public int getFreeFormMarginTop() {
		return px(8);
	}

	public int getAnswerEditHeight() {
		return px(44);
	}

	public int getAnswerEditMargin() {
		return px(8);
	}

	public int getCommentHeight() {
		return px(72);
	}

	public int getCommentMargin() {
		return px(8);
	}

	// Indents (dp; the callers multiply by the density)

	public int getOptionIndent() {
		return 8;
	}

	public int getLabelIndent() {
		return 8;
	}

	public int getCheckboxSpacing() {
		return 8;
	}
}
