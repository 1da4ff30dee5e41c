/*
 * Runnable for OpexUpdateActivity that reads the app bar height and reapplies the container's
 * current padding. It then reports a dialog click with code 220 under opex_manual_update and asks
 * the activity's opex manager to query its task.
 */
package com.oplus.otaui.activity;

import ota.report.OtaReporter;

final class OpexLayoutRunnable implements Runnable {
    final OpexUpdateActivity activity;

    OpexLayoutRunnable(OpexUpdateActivity opexUpdateActivity) {
        this.activity = opexUpdateActivity;
    }

    /**
     * Once the app bar is laid out, this reports the manual update click and starts the opex
     * query.
     */
    @Override
    public final void run() {
        OpexUpdateActivity.getAppBarLayout(this.activity).getMeasuredHeight();
        OpexUpdateActivity.getContainerLayout(this.activity).setPadding(OpexUpdateActivity.getContainerLayout(this.activity).getPaddingLeft(), OpexUpdateActivity.getContainerLayout(this.activity).getPaddingTop(), OpexUpdateActivity.getContainerLayout(this.activity).getPaddingRight(), OpexUpdateActivity.getContainerLayout(this.activity).getPaddingBottom());
        OtaReporter.reportGlobalDialogClick(OpexUpdateActivity.getActivity(this.activity), "220", "opex_manual_update");
        // The query runs after the report, so the 220 event is sent even if the query fails.
        OpexUpdateActivity.getOpexManager(this.activity).queryTask();
    }
}
