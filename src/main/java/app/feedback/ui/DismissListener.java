/*
 * Finishes the feedback activity on the dialog's finish callback. It notifies no callback and
 * leaves the activity's callback fields unchanged.
 */
package app.feedback.ui;

import com.customer.feedback.sdk.activity.FeedbackActivity;

import com.customer.feedback.sdk.widget.FeedbackDialog;

public final class DismissListener implements FeedbackDialog.FinishCallback {
    public final FeedbackActivity activity;

    public DismissListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        this.activity.finish();
    }
}
