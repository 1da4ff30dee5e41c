/*
 * Load listener for UpgradeInviteActivity's WebViewWrapper. SSL errors and load errors take the
 * same path: hide the support action bar if one exists, then let the activity handle the failure.
 * A load start does nothing and a success only logs.
 */
package com.oplus.otaui.activity;

import androidx.appcompat.app.ActionBar;

import com.oplus.otaui.web.WebViewWrapper;
import ota.util.Logger;
final class InviteWebViewCallback implements WebViewWrapper.LoadListener {
    final UpgradeInviteActivity activity;

    InviteWebViewCallback(UpgradeInviteActivity upgradeInviteActivity) {
        this.activity = upgradeInviteActivity;
    }

    @Override
    public final void onSslError() {
        UpgradeInviteActivity instance = this.activity;
        ActionBar actionBar = instance.getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so the hide step
        // is skipped in that case.
        if (actionBar != null) {
            actionBar.hide();
        }
        UpgradeInviteActivity.handleLoadFailure(this.activity);
    }

    @Override
    public final void onLoadSuccess() {
        Logger.d("UpgradeInviteActivity", "onLoadSuccess");
    }

    @Override
    public final void onLoadStart() {
    }

    @Override
    public final void onLoadError() {
        Logger.d("UpgradeInviteActivity", "onLoadErr");
        UpgradeInviteActivity instance = this.activity;
        ActionBar actionBar = instance.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        UpgradeInviteActivity.handleLoadFailure(this.activity);
    }
}
