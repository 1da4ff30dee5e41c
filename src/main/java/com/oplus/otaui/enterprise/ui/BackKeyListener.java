package com.oplus.otaui.enterprise.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    public BackKeyListener() {
    }

    // Consumes the first press of the search (84) and back (4) keys
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning true swallows the key, so the dialog cannot be dismissed with back or search;
        // repeat events pass through.
        return (keyCode == 84 || keyCode == 4) && keyEvent.getRepeatCount() == 0;
    }
}
