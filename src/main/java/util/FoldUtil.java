package util;

import android.content.Context;
import android.provider.Settings;

/**
 * Fold state of a foldable device, read from the system setting the fold sensor writes
 * ("oplus_system_folding_mode": 1 unfolded, 0 folded).
 */
public final class FoldUtil {
    private FoldUtil() {
    }

    public static boolean isUnfolded(Context context) {
        // A device without this setting reads 0 and so counts as folded.
        return Settings.Global.getInt(context.getContentResolver(), "oplus_system_folding_mode", 0) == 1;
    }
}
