/*
 * Ties an AlertDialog's positive button to a text field: after each edit the button is enabled
 * only while the text is non-empty. When positiveOnly is true the watcher changes nothing.
 */
package com.garberex.appcompat.preference;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

final class DialogTextWatcher
        implements TextWatcher
{
    final androidx.appcompat.app.AlertDialog owner;
    final boolean positiveOnly;

    DialogTextWatcher(androidx.appcompat.app.AlertDialog dialog, boolean positive)
    {
        owner = dialog;
        positiveOnly = positive;
    }

    public final void afterTextChanged(Editable editable)
    {
        // getButton returns null when the dialog has no such button or is not yet shown, which the
        // check below covers.
        View button = owner.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        if(button != null && !positiveOnly)
        {
            // TextUtils.isEmpty is true for null or zero length, so clearing the field disables
            // the button.
            button.setEnabled(!TextUtils.isEmpty(editable));
        }
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }
}
