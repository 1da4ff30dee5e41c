/*
 * Click handler that finishes the stored LegalActivity whenever the attached view is clicked,
 * ignoring the view.
 */
package com.oplus.otaui.enterprise.ui;

import android.view.View;

final class LegalCloseListener implements View.OnClickListener {
    final LegalActivity activity;

    LegalCloseListener(LegalActivity legalActivity) {
        this.activity = legalActivity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
