/*
 * Dialog click handler that calls EnterpriseDownloadActivity.startDownloadNow on the stored
 * activity, ignoring which button was pressed and the dialog itself.
 */
package com.oplus.otaui.enterprise.ui;

import android.content.DialogInterface;

final class CellularConfirmListener implements DialogInterface.OnClickListener {
    final EnterpriseDownloadActivity activity;

    CellularConfirmListener(EnterpriseDownloadActivity enterpriseDownloadActivity) {
        this.activity = enterpriseDownloadActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        EnterpriseDownloadActivity.startDownloadNow(this.activity);
    }
}
