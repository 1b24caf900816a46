package com.quadavan.crash;

import android.content.Context;
import android.util.Log;

import com.quadavan.BKProperties;
import com.quadavan.analytics.AnalyticsDispatcher;

/**
 * Records an uncaught exception as a "Crash" event (sent with the next dispatch, as the event
 * table outlives the process) and hands it on to the handler that was there before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Context context;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
		this.context = context;
		this.previous = previous;
	}

	public static synchronized void install(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext(), current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		try {
			AnalyticsDispatcher.getInstance(context).recordEvent("Crash", BKProperties.BKEventType.BK_EVENT_CUSTOM, 0,
					new Object[]{"exception", error.getClass().getName(), "message", String.valueOf(error.getMessage()),
							"thread", thread.getName(), "stackTrace", Log.getStackTraceString(error)}, false);
		} catch (Throwable ignored) {
			// the crash is handed on below whatever happens here
		}
		if (previous != null) {
			previous.uncaughtException(thread, error);
		}
	}
}
