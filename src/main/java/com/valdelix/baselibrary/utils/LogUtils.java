/*
 * Writes to logcat under one tag. i, d and print are gated by a static flag that stays false until
 * setShowLog(true), while e always logs.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/** Logcat output that is only written while shown, except errors. */
public class LogUtils {
    private static final String TAG = "LogUtils";
    private static boolean sShowLog;

    public static void setShowLog(boolean showLog) {
        sShowLog = showLog;
    }

    public static void i(Object msg) {
        if (sShowLog) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    /** Logs the values separated by spaces. */
    public static void d(Object... msgs) {
        if (sShowLog) {
            StringBuilder sb = new StringBuilder();
            for (Object msg : msgs) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                // append(Object) writes "null" for a null value, so d("a", null) logs "a null".
                sb.append(msg);
            }
            Log.d(TAG, sb.toString());
        }
    }

    public static void e(Throwable throwable) {
        // String.valueOf turns a null message into the text "null"; the stack trace of the
        // throwable is logged with it.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void print(String msg) {
        if (sShowLog) {
            Log.v(TAG, msg);
        }
    }
}
