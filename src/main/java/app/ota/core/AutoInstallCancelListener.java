/*
 * Negative-button handler for the auto-install notice dialog: it only logs the click and dismisses
 * the dialog, changing no setting.
 */
package app.ota.core;

import android.content.DialogInterface;

import ota.util.Logger;
final class AutoInstallCancelListener implements DialogInterface.OnClickListener {

    private static final String TAG = "OTA_NoticeAlertDialog";

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug(TAG, "Click Dialog: mNoticeAutoInstallDialog  Negative Button");
        dialog.dismiss();
    }

    public AutoInstallCancelListener() {
    }
}
