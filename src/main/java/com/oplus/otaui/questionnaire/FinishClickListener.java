/*
 * Click listener that closes the given questionnaire activity by calling finish on any click of
 * its view.
 */
package com.oplus.otaui.questionnaire;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final QuestionnaireBaseActivity activity;

    FinishClickListener(QuestionnaireBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
