// Stand-in for the vendor framework's com.oplus.os.OplusBuild (vendor ROM class, not in android-all):
// the vendor OS version, read from the system properties the vendor build sets.
package com.oplus.os;

import android.os.SystemProperties;

public final class OplusBuild {

    private OplusBuild() {
    }

    public static final class VERSION {
        private VERSION() {
        }

        /** Vendor OS release name, e.g. "V14.0.0"; empty when the property is not set. */
        public static final String RELEASE = SystemProperties.get("ro.build.version.oplusrom", "");
    }

    /** Vendor OS version code; 0 when unknown. */
    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("ro.build.version.oplus.api", 0);
    }
}
