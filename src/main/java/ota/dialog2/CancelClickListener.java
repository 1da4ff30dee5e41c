/*
 * Negative-button handler for the jump dialog in OtaDialogHelper: logs the cancel and dismisses,
 * whatever button was tapped.
 */
package ota.dialog2;

import android.content.DialogInterface;

import ota.util.Logger;
public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Logger.d("OTADialogHelper", "user cancel");
        dialogInterface.dismiss();
    }
}
