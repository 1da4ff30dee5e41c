/*
 * Dialog click handler for refusing a cellular download: it logs the refusal, passes state 5 to
 * the activity's dispatchState, and dismisses the dialog.
 */
package com.oplus.otaui.enterprise.ui;

import android.content.DialogInterface;

import ota.util.Logger;
final class CellularDeclineListener implements DialogInterface.OnClickListener {
    final EnterpriseDownloadActivity activity;

    CellularDeclineListener(EnterpriseDownloadActivity enterpriseDownloadActivity) {
        this.activity = enterpriseDownloadActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        Logger.i("EnterpriseDownloadActivity", "User do not agree use cellular to download");
        // The state goes to the activity before the dialog is dismissed.
        EnterpriseDownloadActivity.dispatchState(this.activity, 5);
        dialogInterface.dismiss();
    }
}
