package com.quadavan.core.log;

import android.util.Log;

/**
 * SDK log output. The listener gives the tag and says whether debug lines are written; errors are
 * always written.
 */
public class LogHook {

	public static LogHookListener listener;

	public interface LogHookListener {

		String getTag();

		boolean isDebuggable();
	}

	public static void debug(String message) {
		LogHookListener current = listener;
		if (current != null && current.isDebuggable()) {
			Log.d(current.getTag(), String.valueOf(message));
		}
	}

	public static void error(String message) {
		Log.e(tag(), String.valueOf(message));
	}

	public static void error(String message, Exception e) {
		Log.e(tag(), String.valueOf(message), e);
	}

	private static String tag() {
		LogHookListener current = listener;
		return current != null ? current.getTag() : "QuadaVan";
	}
}
