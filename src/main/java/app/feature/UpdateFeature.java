package app.feature;

import app.ota.core.ServerConfig;
import ota.AbUpdateUtils;

/**
 * Device features that change how an update is taken.
 */
public final class UpdateFeature {
    /**
     * True when the update streams straight into the other A/B slot, so no download space is
     * needed for the package.
     */
    public static boolean isNoSpaceNeeded() {
        // Needs both the server switch and virtual A/B; if either is off, space is needed.
        return ServerConfig.abStreamingEnabled && AbUpdateUtils.isVirtualAbEnabled();
    }
}
