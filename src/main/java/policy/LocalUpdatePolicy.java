package policy;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import app.prefs.DefaultPrefStore;
import app.upgrade.UpgradeCodeUtil;

/**
 * Whether the user may pick a local update package from the main screen's menu.
 */
public final class LocalUpdatePolicy {
    /** Failed local-update states after which another package may be chosen. */
    private static final List<Integer> RECHOOSE_STATES = Arrays.asList(10, 30, 32, 33);

    private LocalUpdatePolicy() {
    }

    /** System updates are disabled on this device (device policy / upgrade code). */
    public static boolean isUpdateDisabled(Context context) {
        return UpgradeCodeUtil.shouldDisableSystemUpdate(context);
    }

    /** A local update was tried and failed, so another package may be chosen. */
    public static boolean canReChooseLocalUpdate() {
        DefaultPrefStore prefs = DefaultPrefStore.getInstance();
        // Both are needed: the local-update flag and a state from RECHOOSE_STATES. The default
        // comes first in this call, and a missing update_state reads as -1, which is never in the
        // list.
        return prefs.getBooleanOrDefault("is_local_update", false)
                && RECHOOSE_STATES.contains(prefs.getIntOrDefault(-1, "update_state"));
    }
}
