/*
 * Makes an activity's status bar transparent and sets system UI visibility bits on its decor view,
 * based on two resource booleans and the configuration's uiMode.
 */
package ota.dialog2;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.customer.feedback.sdk.R;

public final class StatusBarHelper {
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Replaces all visibility flags with 1024; the later steps OR bits onto this value, so it
        // must run first.
        window.getDecorView().setSystemUiVisibility(1024);
        window.setStatusBarColor(0);
        boolean statusDarkNavigation = activity.getResources().getBoolean(2131034122);
        boolean statusWhite = activity.getResources().getBoolean(R.bool.is_status_white);
        View decorView = activity.getWindow().getDecorView();
        activity.getWindow().addFlags(Integer.MIN_VALUE);
        if (statusWhite) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 256);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
        }
        if (statusDarkNavigation) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
        }
        if ((activity.getResources().getConfiguration().uiMode & 48) == 32) {
            // -8193 is ~8192, so this clears the bit the non-white branch may have set, whenever
            // uiMode & 48 equals 32.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
        }
    }
}
