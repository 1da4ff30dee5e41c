// Stand-in for the vendor widget library's theme helper (obfuscated name a_2 in the app;
// com.garberex.appcompat.theme, not served by a registry). The real helper lays the device's
// accent-colour overlay over a context's theme; this stand-in has no device overlay, so the
// context keeps its own theme.
package com.garberex.appcompat.theme;

import android.content.Context;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private a_2() {
    }

    public static a_2 c() {
        return INSTANCE;
    }

    /** Applies the device colour overlay to the context's theme. */
    public void a(Context context) {
    }
}
