package com.quadavan.utils;

import android.content.Context;

public class DeviceUtils {

	/**
	 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * 1 (phone) below a smallest width of 600dp, 2 (tablet) from there.
	 */
	public static int getDeviceType(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
	}
}
