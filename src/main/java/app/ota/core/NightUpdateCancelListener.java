/*
 * Negative-button handler for the update-at-night dialog: it logs the click and dismisses the
 * dialog, leaving can_update_at_night unchanged.
 */
package app.ota.core;

import android.content.DialogInterface;

import ota.util.Logger;
final class NightUpdateCancelListener implements DialogInterface.OnClickListener {

    private static final String TAG = "OTA_NoticeAlertDialog";

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.debug(TAG, "Click Dialog: DIALOG_UPDATE_AT_NIGHT Negative Button");
        dialog.dismiss();
    }

    public NightUpdateCancelListener() {
    }
}
