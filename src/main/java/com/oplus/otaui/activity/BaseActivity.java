/*
 * Base activity that applies the app theme and chooses screen orientation from the device's fold
 * state. onCreate registers a FoldObserver on the global folding-mode setting, and onDestroy
 * unregisters it. Each onStart reapplies the default orientation, and each folding-mode change
 * marks the fold as handled and runs handleFoldChanged with the current folded state. Subclasses
 * can override isLandscapeLocked to force landscape and applyDefaultOrientation to change the
 * start-up choice.
 */
package com.oplus.otaui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;

import ota.util.DeviceInfo;
import ota.util.Logger;
public class BaseActivity extends AppCompatActivity {
    private FoldObserver foldObserver;

    /**
     * Set to true by FoldObserver when the folding-mode setting changes; subclasses read it
     * through isFoldHandled.
     */
    private boolean foldHandled;
    /**
     * Set to this in onCreate. handleFoldChanged and applyScreenOrientation dereference it, so
     * they must not run before onCreate.
     */
    private BaseActivity activity;
    protected final boolean isFoldHandled() {
        return this.foldHandled;
    }
    protected boolean isLandscapeLocked() {
        return false;
    }
    /**
     * Checks run in order. A flip device, or an absent setting (-1), leaves orientation alone;
     * being folded or isLandscapeLocked requests landscape (0); anything else gets portrait (1).
     * For example, an unlocked non-flip foldable with the setting at 0 that is unfolded ends in
     * portrait.
     */
    public final void handleFoldChanged(final boolean b) {
        final boolean flip = DeviceInfo.isFlip();
        final int int1 = Settings.Global.getInt(this.getContentResolver(), "oplus_system_folding_mode", -1);
        final StringBuilder sb = new StringBuilder();
        sb.append("onFoldChanged, isFlip:");
        sb.append(flip);
        sb.append(", folderState:");
        sb.append(int1);
        sb.append(", isFolded:");
        sb.append(b);
        sb.append(", className:");
        sb.append(this.activity.getClass().getName());
        Logger.debug("BaseActivity", sb.toString());
        if (flip) {
            Logger.debug("BaseActivity", "flip device, do not answer onFoldChanged");
        }
        else if (int1 == -1) {
            Logger.debug("BaseActivity", "device is not foldable, do not answer onFoldChanged");
        }
        else if (b) {
            Logger.debug("BaseActivity", "SCREEN_ORIENTATION_LANDSCAPE");
            this.setRequestedOrientation(0);
        }
        else if (this.isLandscapeLocked()) {
            Logger.debug("BaseActivity", "SCREEN_ORIENTATION_LANDSCAPE");
            this.setRequestedOrientation(0);
        }
        else {
            Logger.debug("BaseActivity", "SCREEN_ORIENTATION_PORTRAIT");
            this.setRequestedOrientation(1);
        }
    }
    /**
     * Unlike handleFoldChanged, this ignores the folding-mode setting and isLandscapeLocked.
     * Folded non-flip devices get landscape; otherwise -1 (unspecified) lets the system rotate
     * when DeviceInfo allows rotation, and portrait is forced when it does not.
     */
    protected void applyDefaultOrientation() {
        Logger.debug("BaseActivity", "setDefaultOrientation");
        final boolean flip = DeviceInfo.isFlip();
        final boolean folded = DeviceInfo.isFolded((Context)this);
        if (folded && !flip) {
            Logger.debug("BaseActivity", "SCREEN_ORIENTATION_LANDSCAPE");
            this.setRequestedOrientation(0);
        }
        else if (DeviceInfo.isRotationAllowed()) {
            Logger.debug("BaseActivity", "SCREEN_ORIENTATION_UNSPECIFIED");
            this.setRequestedOrientation(-1);
        }
        else {
            Logger.debug("BaseActivity", "SCREEN_ORIENTATION_PORTRAIT");
            this.setRequestedOrientation(1);
        }
    }
    public final void setFoldHandled(final boolean foldHandled) {
        this.foldHandled = foldHandled;
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // the value itself is unused; the read initializes OtaCommonUtil
        int commonValue = OtaCommonUtil.DEFAULT_VALUE;
        com.garberex.appcompat.theme.a_2.c().a(this);
        this.setTheme(R.style.AppTheme_OPlusTheme);
        this.activity = this;
        // new Handler() binds to the looper of the thread running onCreate, so onChange and its
        // setRequestedOrientation calls run on that thread.
        final FoldObserver observer = this.foldObserver = new FoldObserver(new Handler());
        final ContentResolver contentResolver = this.activity.getContentResolver();
        if (contentResolver != null) {
            // With notifyForDescendants false, only changes to this exact setting URI reach the
            // observer.
            contentResolver.registerContentObserver(Settings.Global.getUriFor("oplus_system_folding_mode"), false, observer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final Context context = this.activity;
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(this.foldObserver);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        this.applyDefaultOrientation();
    }
    public void applyLightNavigationBar() {
        // Color 0 is fully transparent ARGB, and the decor keeps fitting content inside the system
        // bars.
        this.getWindow().setNavigationBarColor(0);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), true);
    }
    public void applyDarkNavigationBar() {
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
    }
    private final class FoldObserver extends ContentObserver {
        public FoldObserver(final Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(final boolean b, final Uri uri) {
            this.onChange(b);
            // Only the folding-mode setting URI (compareTo == 0) triggers handling; other URIs
            // return after the base single-argument onChange.
            if (uri.compareTo(Settings.Global.getUriFor("oplus_system_folding_mode")) != 0) {
                return;
            }
            BaseActivity.this.setFoldHandled(true);
            BaseActivity.this.handleFoldChanged(DeviceInfo.isFolded((Context)BaseActivity.this.activity));
        }
    }
    public void applyScreenOrientation() {
        final int int1 = Settings.Global.getInt(this.activity.getContentResolver(), "oplus_system_folding_mode", -1);
        final boolean folded = DeviceInfo.isFolded((Context)this.activity);
        // The later orientation check compares against Configuration.ORIENTATION_PORTRAIT (1), not
        // the ActivityInfo constant. A portrait screen or a landscape lock requests landscape (0),
        // while an unlocked screen already in landscape, or a folded non-flip foldable, is left
        // unchanged.
        if (!DeviceInfo.isFlip() && int1 != -1 && folded) {
            Logger.debug("BaseActivity", "setScreenOrientation folded open (full screen on video) ,return");
        }
        else if (this.getResources().getConfiguration().orientation == 1 || this.isLandscapeLocked()) {
            Logger.debug("BaseActivity", "setScreenOrientation SCREEN_ORIENTATION_LANDSCAPE");
            this.setRequestedOrientation(0);
        }
    }
}
