/*
 * Finishes the feedback activity when the dialog is cancelled, without notifying the activity's
 * callbacks or touching the stored preferences.
 */
package app.feedback.ui;

import com.customer.feedback.sdk.activity.FeedbackActivity;

import com.customer.feedback.sdk.widget.FeedbackDialog;

public final class BackListener implements FeedbackDialog.CancelCallback {
   public final FeedbackActivity activity;

   public BackListener(FeedbackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel() {
      this.activity.finish();
   }
}
