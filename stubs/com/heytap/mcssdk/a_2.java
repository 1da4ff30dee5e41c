// Stand-in for the push SDK's push manager (obfuscated name a_2 in the app; push SDK, not served by
// a registry). It names the system push service package and keeps the app's registration (its
// context and result callback).
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.callback.PushCallback;

public final class a_2 {

    private static final String PUSH_SERVICE_PACKAGE = "com.heytap.mcs";
    private static final a_2 INSTANCE = new a_2();

    private Context context;
    private PushCallback callback;
    private boolean initialized;

    private a_2() {
    }

    /** The push manager. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** The package of the system push service. */
    public static String c(Context context) {
        return PUSH_SERVICE_PACKAGE;
    }

    /** Prepares the manager before registering. */
    public void k() {
        initialized = true;
    }

    /** Registers the app with the push service. */
    public void i(Context context, PushCallback callback) {
        if (!initialized) {
            k();
        }
        this.context = context == null ? null : context.getApplicationContext();
        this.callback = callback;
    }
}
