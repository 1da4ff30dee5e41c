/*
 * Sets an activity's status bar to transparent and picks dark or light icons from the current
 * night mode.
 */
package ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the status bar transparent over the page, with dark icons in day mode and light icons at
 * night.
 */
public final class WindowStyleHelper {

    private WindowStyleHelper() {
    }

    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag would keep the system scrim and ignore the colour set below, so it
        // is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds
        // itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 0 is ARGB fully transparent.
        window.setStatusBarColor(0);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Masking keeps only the night bits of uiMode, so other mode bits cannot affect the check.
        boolean night = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (night) {
            // The existing flags are kept; only the light-status-bar bit is cleared, or set below.
            decor.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decor.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
