/*
 * Passes the app's tagged log messages straight to android.util.Log at debug, warning and error
 * level.
 */
package com.SmartUtils;

import android.util.Log;

/**
 * The app's logging, onto android.util.Log.
 */
public class LogUtils {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warning(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
