/*
 * Cancel listener that ignores cancellation for dialogs that need no response.
 */
package app.upgrade.dialog;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public void onCancel(DialogInterface dialog) {
        // No-op
    }
}
