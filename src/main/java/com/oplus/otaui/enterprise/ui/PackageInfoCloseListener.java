/*
 * Click handler that finishes the stored PackageInfoActivity on any click of its view; the view
 * argument is unused.
 */
package com.oplus.otaui.enterprise.ui;

import android.view.View;

final class PackageInfoCloseListener implements View.OnClickListener {
    final PackageInfoActivity activity;

    PackageInfoCloseListener(PackageInfoActivity packageInfoActivity) {
        this.activity = packageInfoActivity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
