/*
 * Static lock-screen helpers. One reads the per-user haptic feedback setting. One sends a full key
 * press into a view's window as if it came from the soft keyboard. One sorts the current user's
 * stored password quality and PIN length into a SecurityMode. The helpers share no state and can
 * be called in any order.
 */
package com.oplus.otaui.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.UserHandle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.internal.widget.LockPatternUtils;

public class LockScreenUtil {

    /**
     * Reads the per-user setting with a default of 1, so a missing setting counts as enabled, and
     * any nonzero value also means on.
     */
    public static boolean isHapticFeedbackEnabled(Context context) {
        // return true when context is null
        return context == null || Settings.System.getIntForUser(context.getContentResolver(),
                "haptic_feedback_enabled", 1, -2) != 0;
    }

    /**
     * Sends a key DOWN then a key UP with the same key code, both flagged as soft-keyboard input.
     * Nothing is sent for a null view or for a view with no ViewRootImpl.
     */
    public static void sendKeyPress(View view, int keyCode) {
        if (view == null) return;
        // A single uptime serves as both down time and event time for both events.
        long time = SystemClock.uptimeMillis();
        ViewRootImpl root = view.getViewRootImpl();
        if (root != null) {
            root.dispatchKeyFromIme(
                    new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0, 0/*meta state*/, -1/*device id*/,
                            0/*scan code*/, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            root.dispatchKeyFromIme(
                    new KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0, 0/*meta state*/, -1/*device id*/,
                            0/*scan code*/, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        }
    }

    /**
     * The security mode of the current user's lock screen, from its stored password quality. A
     * numeric PIN of 4 or 6 digits is PIN or PINSix, any other length Numeric.
     */
    public static SecurityMode getSecurityMode(Context context, LockPatternUtils utils) {
        int userId = UserHandle.myUserId();
        int quality = utils.getKeyguardStoredPasswordQuality(userId);
        switch (quality) {
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                // Pattern-level quality counts as Pattern only while the pattern lock is enabled;
                // otherwise the result is None.
                return utils.isLockPatternEnabled(userId) ? SecurityMode.Pattern : SecurityMode.None;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                int pinLength = utils.getPinLength(userId);
                if (pinLength == 4) {
                    return SecurityMode.PIN;
                }
                if (pinLength == 6) {
                    return SecurityMode.PINSix;
                }
                return SecurityMode.Numeric;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
            case DevicePolicyManager.PASSWORD_QUALITY_MANAGED:
                return SecurityMode.Password;
            // Every quality not listed above, including unspecified, falls here and yields None.
            default:
                return SecurityMode.None;
        }
    }

    /**
     * Lock screen security modes
     */
    public enum SecurityMode {
        None, Pattern, Password, PIN, PINSix, Numeric
    }
}
