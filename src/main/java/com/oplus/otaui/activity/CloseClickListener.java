/*
 * Closes the DescriptionActivity it was created with by calling finish on it whenever the clicked
 * view reports a click.
 */
package com.oplus.otaui.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    final DescriptionActivity activity;

    CloseClickListener(DescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
