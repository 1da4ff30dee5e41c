// Stand-in for the vendor app-feature framework's feature reader (obfuscated name a_2 in the app;
// com.oplus.coreapp.appfeature, not served by a registry). The device's feature provider is not
// available here, so features are read from Settings.Global under the feature name; an absent
// feature gives the caller's default, as with the real provider.
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.provider.Settings;

import java.util.List;

public final class a_2 {

    static final String SKIN_THERMAL_THRESHOLD = "com.oplus.ota.skin_thermal_threshold";

    private a_2() {
    }

    /** Loads the given features ahead of the reads; values are read through on each call. */
    public static void a(ContentResolver resolver, List<String> keys, AppFeatureCache.CACHE_MODE mode) {
    }

    /** Boolean feature. */
    public static boolean b(ContentResolver resolver, String name, boolean defaultValue) {
        String value = e(resolver, name);
        if (value == null) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /** The skin-temperature threshold for installing; 0 when the device sets none. */
    public static float c(ContentResolver resolver) {
        String value = e(resolver, SKIN_THERMAL_THRESHOLD);
        if (value == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /** Integer feature. */
    public static int d(ContentResolver resolver, String name, int defaultValue) {
        String value = e(resolver, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** String feature, null when absent. */
    public static String e(ContentResolver resolver, String name) {
        if (resolver == null || name == null) {
            return null;
        }
        return Settings.Global.getString(resolver, name);
    }

    /** Calls the observer when any feature changes. */
    public static void g(ContentResolver resolver, ContentObserver observer) {
        resolver.registerContentObserver(Settings.Global.CONTENT_URI, true, observer);
    }
}
