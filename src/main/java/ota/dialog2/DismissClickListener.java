/*
 * Click handler that dismisses the dialog whatever was tapped; OtaDialogHelper uses it for the
 * roaming dialog's button.
 */
package ota.dialog2;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    public DismissClickListener() {}
}
