package com.heytap.mspsdk.log;

import android.util.Log;

/**
 * Logging of the msp sdk, under the caller's tag prefixed "MspSdk.".
 */
public final class MspLog {
    private static final String PREFIX = "MspSdk.";

    private MspLog() {
    }

    public static void v(String tag, String msg) {
        // A tag of "Net" logs under "MspSdk.Net".
        Log.v(PREFIX + tag, msg);
    }
}
