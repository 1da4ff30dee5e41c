package util;

import java.util.Arrays;
import java.util.List;

/**
 * Groups of the stored "update_state" values the main screen branches on.
 */
public final class OtaStates {
    /** A new version is known but not yet downloaded completely: found (1), downloading (2), paused (4, 5). */
    public static final List<Integer> UPDATE_AVAILABLE_STATES = Arrays.asList(1, 2, 4, 5);

    /** The package is downloaded and waits for install: downloaded (3), verified (6), A/B waiting (7). */
    public static final List<Integer> INSTALL_READY_STATES = Arrays.asList(3, 6, 7);

    /**
     * No instances. Both lists come from Arrays.asList, so adding or removing an element throws
     * UnsupportedOperationException.
     */
    private OtaStates() {
    }
}
