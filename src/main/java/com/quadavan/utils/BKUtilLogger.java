/*
 * Static wrappers around android.util.Log for the SDK. The show methods log only when isLogEnabled
 * accepts their label, and the dev methods only when isDevLoggingEnabled is true. Each passes its
 * text through formatMessage, which returns it unchanged.
 */
package com.quadavan.utils;

import android.util.Log;

import com.quadavan.QuadaVanCore;

/**
 * Logger for the SDK. Abstracts the {@link android.util.Log} implementation. Log's are enabled as per
 * the method @{code isLogEnabled } implementation.
 */
public class BKUtilLogger {
    /**
     * Label constants: only BK_RELEASE can pass isLogEnabled, and BK_DEV is used only by the dev
     * methods.
     */
    public static final String BK_DEV = "bk_dev";
    public static final String BK_DEBUG = "bk_test";
    public static final String BK_RELEASE = "bk";

    private static boolean isDevLoggingEnabled() {
        // The trailing && false makes this false whatever debugLogsEnabled holds, so no dev method
        // writes to Log.
        return QuadaVanCore.getInstance().debugLogsEnabled && false;
    }

    /**
     * Only the "bk" label logs, and only while debugLogsEnabled is set. "bk_test" and any other label
     * are dropped.
     */
    private static boolean isLogEnabled(String label) {

        // The default is already false, so the BK_DEBUG branch only restates the result; a null
        // label throws from equalsIgnoreCase.
        boolean isLogEnable = false;
             if (label.equalsIgnoreCase(BK_RELEASE) && QuadaVanCore.getInstance().debugLogsEnabled) {
            isLogEnable = true;
        } else if (label.equalsIgnoreCase(BK_DEBUG)) {
            isLogEnable = false;
        }
        return isLogEnable;
    }

    public static void showDebugLog(Exception e) {

    }

    public static void devE(String message) {
        if (isDevLoggingEnabled())
            Log.e(BK_DEV, formatMessage(message));
    }

    public static void devV(String message) {
        if (isDevLoggingEnabled())
            Log.v(BK_DEV, formatMessage(message));
    }

    public static void devD(String message) {
        if (isDevLoggingEnabled())
            Log.d(BK_DEV, formatMessage(message));
    }

    public static void showDebugLog(String label, String text) {
        if (isLogEnabled(label)) {
            // Example: showDebugLog("bk", text) logs at debug level only while debugLogsEnabled is
            // set, while the "bk_test" calls, such as those in BKAppStatusUtil, never log.
            Log.d(label, formatMessage(text));
        }
    }

    public static void showErrorLog(String label, String text) {
        if (isLogEnabled(label)) {
            Log.e(label, formatMessage(text));
        }
    }

    public static void showInfoLog(String label, String text) {
        if (isLogEnabled(label)) {
            Log.i(label, formatMessage(text));
        }
    }

    public static void showVerboseLog(String label, String text) {
        // A null throwable selects the Log.v overload without a stack trace.
        showVerboseLog(label, text, null);
    }

    public static void showWarningLog(String label, String text) {
        if (isLogEnabled(label)) {
            Log.w(label, formatMessage(text));
        }
    }

    public static void showVerboseLog(String label, String text, Throwable throwable) {
        if (isLogEnabled(label)) {
            if (throwable == null) {
                Log.v(label, formatMessage(text));
            } else {
                Log.v(label, formatMessage(text), throwable);
            }
        }
    }

    public static void devD(String message, Throwable t) {
        if (isDevLoggingEnabled())
            Log.d(BK_DEV, formatMessage(message), t);
    }

    public static void devE(String message, Throwable t) {
        if (isDevLoggingEnabled())
            Log.e(BK_DEV, formatMessage(message), t);
    }

    public static void devV(String message, Throwable t) {
        if (isDevLoggingEnabled())
            Log.v(BK_DEV, formatMessage(message), t);
    }

    public static void showExceptionLog(Exception exceptionMsg) {

    }


    public static void showErrorLog(String label, String text, Throwable throwable) {
        if (isLogEnabled(label)) {
            Log.e(label, formatMessage(text), throwable);
        }
    }

    /**
     * Returns the message as given; every log call goes through here, so one change here formats
     * all output.
     */
    private static String formatMessage(String message) {
        return message;
    }
}
