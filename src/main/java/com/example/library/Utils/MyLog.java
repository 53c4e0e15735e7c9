package com.example.library.Utils;

import android.util.Log;

/**
 * Error-level log switch; a null msg is logged as "null" instead of throwing.
 */
public class MyLog {
    public static boolean LOG_ENABLE = true;
    private static final String TAG = "MyLog";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
