/*
 * Dialog click listener that only dismisses the clicked dialog; the storage dialog's cancel button
 * uses it.
 */
package com.oplus.otaui.enterprise.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
