package com.quadavan.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.quadavan.utils.BKAppStatusUtil;

public class ContextUtils {

	/**
	 * True while one of the app's activities is started, as tracked by BKAppStatusUtil.
	 */
	public static boolean isAppInForeground(Context context) {
		return BKAppStatusUtil.getInstance().isAppInForeground();
	}

	public static boolean hasStoragePermission(Context context) {
		return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
