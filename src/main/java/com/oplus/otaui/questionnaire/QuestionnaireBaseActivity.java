/*
 * Shared base for the questionnaire screens. It attaches the base context through
 * OtaCommonUtil.createZoomedContext, inflates the layout named by the subclass's getLayoutId, and
 * sets up a toolbar titled by getTitleResId whose navigation click goes to a FinishClickListener.
 * It also fills two text views with the build display string and a combined OTA and Android
 * version line, and hides a hint view when the scroll content needs no scrolling. The status-bar
 * icon colour follows night mode and is applied again whenever the night bits of uiMode change.
 */
package com.oplus.otaui.questionnaire;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.common.OtaCommonUtil;
import com.oplus.otaui.activity.BaseActivity;

import theme.ColorResolver;
import ota.util.DeviceInfo;
public abstract class QuestionnaireBaseActivity extends BaseActivity {
    private COUIToolbar toolbar;

    /**
     * Swaps two window flags and sets the status bar colour to 0, which is fully transparent,
     * before choosing the icon style.
     */
    private void applyStatusBarStyle() {
        Window window = getWindow();
        window.clearFlags(67108864);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(0);
        // Dark status bar icons unless night mode is active
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        // uiMode & 48 keeps only the night bits; -8193 is the complement of 8192, so the first
        // branch clears just that bit and the second sets it, leaving all other flags as they
        // were.
        if ((getResources().getConfiguration().uiMode & 48) == 32) {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility & -8193);
        } else {
            window.getDecorView().setSystemUiVisibility(systemUiVisibility | 8192);
        }
    }

    /**
     * The base context is replaced before the activity is set up, so every resource lookup,
     * including those in onCreate, goes through the context OtaCommonUtil.createZoomedContext
     * returns.
     */
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(OtaCommonUtil.createZoomedContext(context));
    }

    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only a change in the night bits between the new configuration and the current resources
        // re-applies the style; other changes such as rotation leave it alone.
        if ((configuration.uiMode & 48) != (getResources().getConfiguration().uiMode & 48)) {
            applyStatusBarStyle();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The style is applied before setContentView; the two colour setters below then replace
        // the transparent status colour with opaque white and also paint the navigation bar white.
        applyStatusBarStyle();
        setContentView(getLayoutId());
        getWindow().setNavigationBarColor(Color.parseColor("#FFFFFF"));
        getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
        // The layout from getLayoutId must contain the toolbar, the app bar and both version text
        // views, because the calls on them below throw a NullPointerException if findViewById
        // returns null.
        COUIToolbar titleBar = (COUIToolbar) findViewById(2131297164);
        this.toolbar = titleBar;
        titleBar.setTitle(getTitleResId());
        this.toolbar.setBackgroundColor(ColorResolver.resolveColor(2131101599, this));
        this.toolbar.setTitleTextColor(getResources().getColor(2131101046));
        this.toolbar.setNavigationIcon(2131231327);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(new FinishClickListener(this));
        ((AppBarLayout) findViewById(2131297163)).setBackground(null);
        View barView = findViewById(2131296544);
        int defaultValue = OtaCommonUtil.DEFAULT_VALUE;
        // The bar view is hidden only when this boolean resource is true; otherwise its visibility
        // stays as set in the layout.
        if (getResources().getBoolean(2131034121)) {
            barView.setVisibility(8);
        }
        TextView versionText = (TextView) findViewById(2131297136);
        TextView androidVersionText = (TextView) findViewById(2131297135);
        versionText.setText(Build.DISPLAY);
        // One format string is used by default and a second one when the brand type equals
        // "oneplus-exp", ignoring case; both take the OTA version number as their only argument.
        String format = String.format(getString(2131755474), new Object[]{OtaCommonUtil.getOtaVersionNumber()});
        if ("oneplus-exp".equalsIgnoreCase(DeviceInfo.getBrandType())) {
            format = String.format(getString(2131755475), new Object[]{OtaCommonUtil.getOtaVersionNumber()});
        }
        // %S upper-cases its argument, so release "13" yields "Android 13", and the line reads as
        // the formatted version, " | ", then that text.
        androidVersionText.setText(format + " | " + String.format("Android %S", new Object[]{Build.VERSION.RELEASE}));
    }

    /**
     * When the window gains focus and the scroll view can scroll neither down (1) nor up (-1), all
     * content fits, so the hint is hidden; both views may be missing from a subclass layout, hence
     * the null checks.
     */
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            View scrollView = findViewById(2131296708);
            if (scrollView != null) {
                if (!scrollView.canScrollVertically(1) && !scrollView.canScrollVertically(-1)) {
                    View hintView = findViewById(2131296541);
                    if (hintView != null) {
                        hintView.setVisibility(8);
                    }
                }
            }
        }
    }

    /**
     * Subclasses return the layout resource that onCreate inflates; it must hold the views
     * onCreate looks up.
     */
    protected abstract int getLayoutId();

    /**
     * Subclasses return the string resource set as the toolbar title.
     */
    protected abstract int getTitleResId();
}
