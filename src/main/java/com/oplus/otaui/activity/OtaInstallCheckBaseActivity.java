/*
 * Base activity for a lock-screen password check. onCreate reports that the check was opened,
 * reads the security mode and styles the status bar; the stored mode then decides which options
 * menu is inflated. Choosing cancel reports it and finishes. Every finish runs without a
 * transition animation, and gaining window focus is passed on to a ConfirmPasswordFragment in the
 * verify container.
 */
package com.oplus.otaui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.internal.widget.LockPatternUtils;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;
import com.oplus.otaui.activity.fragment.ConfirmPasswordFragment;
import com.oplus.otaui.util.LockScreenUtil;
import ota.util.Logger;
import ota.report.OtaReporter;

public class OtaInstallCheckBaseActivity extends AppCompatActivity {

    /**
     * Security mode read in onCreate; it is null until then, and onCreateOptionsMenu compares it
     * to choose the menu.
     */
    public LockScreenUtil.SecurityMode mSecurityMode;

    /**
     * Lets the window draw a transparent status bar and picks icon contrast from night mode: the
     * light-status-bar flag is cleared at night and set otherwise. The bit operations keep every
     * other system UI flag as it was.
     */
    private void applyStatusBarStyle() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int visibility = window.getDecorView().getSystemUiVisibility();

        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES) {
            window.getDecorView().setSystemUiVisibility(
                    visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView()
                    .setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        // The activity runs on the context returned by OtaCommonUtil.createZoomedContext instead
        // of the one it was given.
        super.attachBaseContext(OtaCommonUtil.createZoomedContext(newBase));
    }

    @Override
    public final void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Calling finish here routes back presses through the overridden finish, so they also exit
        // without animation.
        finish();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // The status bar is restyled only when the night bit of the incoming configuration differs
        // from the one the resources report.
        if (newNightMode != nightMode) {
            applyStatusBarStyle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 记录密码验证界面拉起事件
        OtaReporter.reportGlobalDialogClick(this, "43",
                "password_verify");

        LockPatternUtils utils = new LockPatternUtils(this);
        mSecurityMode = LockScreenUtil.getSecurityMode(this, utils);
        Logger.d("OtaInstallCheckActivity", "Security mode=" + mSecurityMode);
        applyStatusBarStyle();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Numeric and password modes get the menu with a confirm item that starts disabled and
        // always shows as text beside cancel. Every other mode, including null, gets the
        // cancel-only menu.
        if (mSecurityMode == LockScreenUtil.SecurityMode.Numeric
                || mSecurityMode == LockScreenUtil.SecurityMode.Password) {
            getMenuInflater().inflate(R.menu.del_menu, menu);
            MenuItem del = menu.findItem(R.id.menu_del_item);
            del.setTitle(R.string.ota_cancel_txt);

            MenuItem okItem = menu.findItem(R.id.menu_ok_item_del);
            if (okItem != null) {
                okItem.setEnabled(false);
                String sureText = getResources().getString(R.string.ota_sure_txt);
                okItem.setTitle(sureText);
                okItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        } else {
            getMenuInflater().inflate(R.menu.ota_menu, menu);
            MenuItem cancelItem = menu.findItem(R.id.menu_cancel_item);
            cancelItem.setTitle(R.string.ota_cancel_txt);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both cancel items report the cancel and finish. Returning false for every item,
        // including these, lets normal menu handling go on.
        if (itemId == R.id.menu_cancel_item
                || itemId == R.id.menu_del_item) {
            // 记录密码验证界面点击取消事件
            OtaReporter.reportGlobalDialogClick(this, "42",
                    "password_verify");

            this.finish();
        }
        return false;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a ConfirmPasswordFragment found in the verify container is told about the focus
        // change.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ota_lock_verfiy);
        if (fragment instanceof ConfirmPasswordFragment) {
            ((ConfirmPasswordFragment) fragment).onHostWindowFocused(true);
        }
    }
}
