package com.cybenia.common.util.futils;

import android.util.Log;

/**
 * SDK log; writes only while the switch is on (config SDK_LOG_SWITCH or the server's log_debug).
 */
public class FLogger {
    private static final String TAG = "AldSDK";
    private static boolean isOpen = false;

    public static void setSwitch(boolean open) {
        isOpen = open;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isOpen) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isOpen) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
