package abupdate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Constants of the A/B (virtual A/B) enterprise install flow.
 */
public final class AbUpdateConstants {
    /**
     * Enterprise OTA states in which an A/B install is pending or running: 7 interrupted (may be
     * resumed by a retry), 8 installing, 9 applying, 11 finalizing, 18 verifying. While the state
     * is one of these, the last-install flag is kept so a retry can still happen.
     */
    public static final List<Integer> UPDATING_STATES = Collections.unmodifiableList(Arrays.asList(7, 8, 9, 11, 18));

    /**
     * Constants only, so the class is never instantiated; the list is unmodifiable, so no caller
     * can change the states.
     */
    private AbUpdateConstants() {
    }
}
