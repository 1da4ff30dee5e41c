/*
 * Click handler that closes its EnterpriseEntryActivity by calling finish on it; the clicked view
 * is not used.
 */
package com.oplus.otaui.enterprise.ui;

import android.view.View;

final class EntryCloseListener implements View.OnClickListener {
    final EnterpriseEntryActivity activity;

    EntryCloseListener(EnterpriseEntryActivity enterpriseEntryActivity) {
        this.activity = enterpriseEntryActivity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
