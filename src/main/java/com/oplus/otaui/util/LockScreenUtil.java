package com.oplus.otaui.util;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;

public class LockScreenUtil {

    /**
     * A missing setting counts as enabled, because the default passed is 1.
     */
    public static boolean isHapticFeedbackEnabled(Context context) {
        // return true when context is null
        return context == null || Settings.System.getIntForUser(context.getContentResolver(),
                "haptic_feedback_enabled", 1, -2) != 0;
    }

    /**
     * Simulates a soft-keyboard tap: down then up with one timestamp, sent through the view's
     * root. Nothing happens if the view is null or not attached.
     */
    public static void sendKeyPress(View view, int keyCode) {
        if (view == null) return;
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
     * Lock screen security modes
     */
    public enum SecurityMode {
        None, Pattern, Password, PIN, PINSix, Numeric
    }
}
