/*
 * A click listener that finishes the EnterpriseDownloadActivity it was built with, whichever view
 * was clicked.
 */
package com.oplus.otaui.enterprise.ui;

import android.view.View;

final class DownloadCloseListener implements View.OnClickListener {
    final EnterpriseDownloadActivity activity;

    DownloadCloseListener(EnterpriseDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
