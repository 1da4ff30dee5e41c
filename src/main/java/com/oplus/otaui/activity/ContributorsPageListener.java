/*
 * Load listener for the ContributorsListActivity WebView. A general load error shows the
 * unknown-error text and an SSL error shows the no-network text through the activity's error
 * display. A finished load refreshes the screen width, and load start is ignored.
 */
package com.oplus.otaui.activity;

import com.oplus.ota.R;
import com.oplus.otaui.web.WebViewWrapper;

/**
 * 网页异常监听
 */
final class ContributorsPageListener implements WebViewWrapper.LoadListener {
    final ContributorsListActivity activity;

    ContributorsPageListener(ContributorsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadError() {
        ContributorsListActivity.showErrorMessage(activity, activity.getString(R.string.webview_unknow_error));
    }

    @Override
    public final void onLoadSuccess() {
        ContributorsListActivity.refreshScreenWidth(activity);
    }

    @Override
    public final void onLoadStart() {
    }

    @Override
    public final void onSslError() {
        ContributorsListActivity.showErrorMessage(activity, activity.getString(R.string.error_no_network));
    }
}
