package core;

import android.content.Context;

import app.ota.core.ServerConfig;

/**
 * Whether the device offers the enterprise update entry, through which updates stay possible
 * while the enterprise forbids ordinary system updates.
 */
public final class FeatureChecker {
    public static boolean isSupported(Context context) {
        // Decided only by the server configuration flag; the context is not used.
        return ServerConfig.showEnterpriseUpdateEntry;
    }
}
