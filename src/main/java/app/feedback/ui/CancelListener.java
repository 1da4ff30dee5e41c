/*
 * Handles cancel by calling feedbacka(1) on the activity's container view, reporting false to both
 * callbacks held by the activity, finishing the activity and then clearing those callbacks. It
 * mirrors AgreeListener, which reports true. Unlike BackListener, it notifies the callbacks before
 * finishing.
 */
package app.feedback.ui;

import com.customer.feedback.sdk.activity.FeedbackActivity;
import com.customer.feedback.sdk.feedbacka;
import com.customer.feedback.sdk.widget.ContainerView;

import com.customer.feedback.sdk.widget.FeedbackDialog;

public final class CancelListener implements FeedbackDialog.CancelCallback {
   public final FeedbackActivity activity;

   public CancelListener(FeedbackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel() {
      FeedbackActivity activity = this.activity;
      ContainerView container = activity.feedbacki;
      if (container != null) {
         container.feedbacka(1);
      }

      feedbacka.feedbackd feedbacker = activity.feedbackq;
      if (feedbacker != null) {
         feedbacker.returnNetworkStatus(false);
      }

      feedbacka.feedbackc feedbackeru = activity.feedbackr;
      if (feedbackeru != null) {
         feedbackeru.feedbacka(false);
      }

      activity.finish();
      activity.feedbackq = null;
      activity.feedbackr = null;
   }
}
