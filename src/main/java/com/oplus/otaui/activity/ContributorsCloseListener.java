/*
 * Click listener that closes the ContributorsListActivity it was built with; the clicked view is
 * ignored.
 */
package com.oplus.otaui.activity;

import android.view.View;

final class ContributorsCloseListener implements View.OnClickListener {
    final ContributorsListActivity activity;

    ContributorsCloseListener(ContributorsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
