/*
 * On agree, it calls feedbacka(0) on the activity's container view and hands that view to
 * activity.feedbacka. It then schedules empty message 112 on the activity's handler feedbackp, to
 * arrive 1000 ms later.
 */
package app.feedback.ui;

import com.customer.feedback.sdk.activity.FeedbackActivity;

import com.customer.feedback.sdk.widget.FeedbackDialog;

public final class ShowLoadingListener implements FeedbackDialog.AgreeCallback {
   public final FeedbackActivity activity;

   public ShowLoadingListener(FeedbackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onAgree() {
      FeedbackActivity activity = this.activity;
      activity.feedbacki.feedbacka(0);
      activity.feedbacka(activity.feedbacki);
      activity.feedbackp.sendEmptyMessageDelayed(112, 1000L);
   }
}
