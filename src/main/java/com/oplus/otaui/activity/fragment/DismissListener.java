/*
 * Dialog button listener that dismisses the dialog whichever button was clicked;
 * FragmentLocalUpdate passes it to the low-battery dialog.
 */
package com.oplus.otaui.activity.fragment;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    DismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int clickedButton) {
        dialogInterface.dismiss();
    }
}
