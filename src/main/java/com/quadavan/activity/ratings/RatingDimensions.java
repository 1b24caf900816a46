package com.quadavan.activity.ratings;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Pixel sizes of the rating screens, from the screen height.
 */
public class RatingDimensions {

	private final DisplayMetrics metrics;

	public RatingDimensions(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	/** Height of the redirection message panel: a fifth of the screen height. */
	public int getDialogHeight() {
		return metrics.heightPixels / 5;
	}

	/** Height of the feedback field: an eighth of the screen height, at least 80dp. */
	public int getEditTextHeight() {
		return Math.max(metrics.heightPixels / 8, (int) (80 * metrics.density));
	}
}
