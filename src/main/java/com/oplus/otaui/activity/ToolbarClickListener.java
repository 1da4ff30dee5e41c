/*
 * Toolbar click listener for EntryActivity that logs the click and routes it to
 * EntryActivity.runBackPressed, instead of finishing the activity directly.
 */
package com.oplus.otaui.activity;

import android.view.View;

import ota.util.Logger;
final class ToolbarClickListener implements View.OnClickListener {
    final EntryActivity activity;

    ToolbarClickListener(EntryActivity entryActivity) {
        this.activity = entryActivity;
    }

    @Override
    public final void onClick(View view) {
        Logger.d("EntryActivity", "mToolbar onClick");
        EntryActivity.runBackPressed(this.activity);
    }
}
