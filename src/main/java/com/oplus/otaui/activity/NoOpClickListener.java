/*
 * Gives a dialog button a click listener that does nothing when pressed.
 */
package com.oplus.otaui.activity;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener{

    @Override
    public final void onClick(DialogInterface dialog, int which){}
}
