package settings;

import android.content.Context;

import com.android.internal.widget.LockPatternUtils;
import com.oplus.otaui.util.LockScreenUtil;

/**
 * Lock-screen settings read by the credential screens.
 */
public final class SettingsUtils {

    private SettingsUtils() {
    }

    /** Whether key presses vibrate, from the system haptic feedback setting. */
    public static boolean isTactileFeedbackEnabled(Context context) {
        return LockScreenUtil.isHapticFeedbackEnabled(context);
    }

    /** Length of the user's stored PIN, or -1 when unknown. */
    public static int getPasswordLength(Context context, int userId) {
        // userId selects whose PIN length is read, so pass the user whose PIN is being entered.
        return new LockPatternUtils(context).getPinLength(userId);
    }
}
