package com.quadavan.activity.inappmessage.views;

import android.content.Context;

import com.quadavan.activity.DensityUtils;

/**
 * Size of the round icon that overlaps the top edge of an in-app message of layout 4.
 */
public final class IconDimensions {

	private static final int ICON_SIZE_DP = 80;

	private IconDimensions() {
	}

	/** The icon's width and height in px. */
	public static int getIconSize(Context context) {
		return (int) DensityUtils.dpToPx(ICON_SIZE_DP, context);
	}
}
