/*
 * Toolbar click listener for OpexUpdateActivity that logs the click and finishes the activity,
 * closing the screen directly.
 */
package com.oplus.otaui.activity;

import android.view.View;

import ota.util.Logger;
final class OpexToolbarClickListener implements View.OnClickListener {
    final OpexUpdateActivity activity;

    OpexToolbarClickListener(OpexUpdateActivity opexUpdateActivity) {
        this.activity = opexUpdateActivity;
    }

    @Override
    public final void onClick(View view) {
        Logger.d("OpexUpdateActivity", "mToolbar onClick");
        this.activity.finish();
    }
}
