/*
 * Dialog button listener for EntryActivity. On the positive button it dismisses the dialog and may
 * open a single-choice dialog, depending on a global setting. It then starts the download of the
 * target string it was built with through realStartDownload.
 */
package com.oplus.otaui.activity;

import android.content.DialogInterface;
import android.provider.Settings;

import ota.dialog2.OtaDialogHelper;

final class ConfirmDownloadClickListener implements DialogInterface.OnClickListener {
    final EntryActivity activity;
    final String target;

    ConfirmDownloadClickListener(EntryActivity entryActivity, String str) {
        this.activity = entryActivity;
        this.target = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // -1 is DialogInterface.BUTTON_POSITIVE; any other button does nothing here, not even
        // dismiss the dialog.
        if (i == -1) {
            dialogInterface.dismiss();
            EntryActivity entryActivity = this.activity;
            int i2 = Settings.Global.getInt(EntryActivity.getContext(entryActivity).getContentResolver(), "auto_download_network_type", 1);
            // An unset setting reads as 1, so the extra dialog appears only for exactly 3, and the
            // download below still starts right after showing it.
            if (i2 == 3) {
                OtaDialogHelper.getInstance().showSingleChoiceDialog(EntryActivity.getContext(this.activity));
            }
            this.activity.realStartDownload(0, this.target);
        }
    }
}
