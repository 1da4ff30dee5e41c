/*
 * Runnable that copies the activity's app bar height into pendingState and uses it as the scroll
 * view's top padding, so content begins below the bar.
 */
package com.oplus.otaui.enterprise.ui;

final class PaddingUpdater implements Runnable {
    final EnterpriseDownloadActivity activity;

    PaddingUpdater(EnterpriseDownloadActivity enterpriseDownloadActivity) {
        this.activity = enterpriseDownloadActivity;
    }

    public final void run() {
        // getMeasuredHeight is 0 until the bar has been measured, so the padding is only right
        // when this runs after layout.
        this.activity.pendingState = EnterpriseDownloadActivity.getAppBarLayout(this.activity).getMeasuredHeight();
        EnterpriseDownloadActivity.getScrollView(this.activity).setPaddingRelative(0, this.activity.pendingState, 0, 0);
    }
}
