/*
 * Stand-in for the welsatro ad SDK's log helper: writes to the Android log.
 */
package com.welsatro.ad.network.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
