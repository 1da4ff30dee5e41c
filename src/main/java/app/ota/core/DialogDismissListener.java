/*
 * Dismiss listener that calls dismiss on the dialog it is notified about and does nothing else.
 */
package app.ota.core;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }

    public DialogDismissListener() {
    }
}
