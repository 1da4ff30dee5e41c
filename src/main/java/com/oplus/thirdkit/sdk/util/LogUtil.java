/*
 * Routes SDK logging to android.util.Log under one fixed tag, prefixing each message with the
 * caller's tag. Output happens only when a system property was true at class load.
 */
package com.oplus.thirdkit.sdk.util;

import android.os.SystemProperties;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "ThirdKitSDK";
    /**
     * Read once when the class initializes, so flipping the property later has no effect until the
     * process restarts.
     */
    private static final boolean mLogSwitch = SystemProperties.getBoolean("persist.sys.assert.panic", false);

    /**
     * Messages appear as "ThirdKitSDK" tagged lines such as "ConfigListHelper: parseAssertFile:
     * ...".
     */
    public static void d(String tag, String msg) {
        if (mLogSwitch) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    /**
     * debug and log are plain aliases of d and obey the same switch.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (mLogSwitch) {
            Log.e(TAG, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (mLogSwitch) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mLogSwitch) {
            Log.w(TAG, tag + ": " + msg);
        }
    }
}
