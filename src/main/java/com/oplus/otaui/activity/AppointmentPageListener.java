/*
 * Load listener for the AppointmentActivity WebView. A load error and an SSL error are handled the
 * same way: the support action bar is hidden when there is one, and the activity switches to its
 * no-network page. Load start and load success do nothing.
 */
package com.oplus.otaui.activity;

import androidx.appcompat.app.ActionBar;

import com.oplus.otaui.web.WebViewWrapper;

/**
 * H5页面加载回调
 */
final class AppointmentPageListener implements WebViewWrapper.LoadListener {
    final AppointmentActivity activity;

    AppointmentPageListener(AppointmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadError() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        AppointmentActivity.refreshNoNetworkPage(activity);
    }

    @Override
    public final void onLoadSuccess() {
    }

    @Override
    public final void onLoadStart() {
    }

    @Override
    public final void onSslError() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        AppointmentActivity.refreshNoNetworkPage(activity);
    }
}
