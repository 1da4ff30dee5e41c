// Stand-in for the vendor framework's feature list. A feature is present when the system property
// "persist.oplus.feature.<name>" is true or it was enabled through enableFeature.
package com.oplus.content;

import android.os.SystemProperties;

import java.util.HashSet;
import java.util.Set;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();
    private final Set<String> enabled = new HashSet<>();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasFeature(String name) {
        return enabled.contains(name) || SystemProperties.getBoolean("persist.oplus.feature." + name, false);
    }

    public synchronized boolean enableFeature(String name) {
        return enabled.add(name);
    }

    public synchronized boolean disableFeature(String name) {
        return enabled.remove(name);
    }
}
