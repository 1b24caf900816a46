/*
 * Reports the platform name, the Android release string and a "manufacturer model" device name,
 * all read from Build.
 */
package com.quadavan.utils;

import android.os.Build;

public class DeviceInfo {

	public static final String platform = "Android";

	public static String getVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
