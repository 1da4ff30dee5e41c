/*
 * Handles the dialog's agree action. It stores key_privacy_behavior_agree = true in the activity's
 * "feedback_sp" preferences, reports true to both callbacks held by the activity, and calls
 * activity.feedbackc().
 */
package app.feedback.ui;

import android.content.SharedPreferences;

import com.customer.feedback.sdk.activity.FeedbackActivity;
import com.customer.feedback.sdk.feedbacka;

import com.customer.feedback.sdk.widget.FeedbackDialog;

public final class AgreeListener implements FeedbackDialog.AgreeCallback {
   public final FeedbackActivity activity;

   public AgreeListener(FeedbackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onAgree() {
      FeedbackActivity activity = this.activity;
      SharedPreferences sp = activity == null ? null : activity.getSharedPreferences("feedback_sp", 0);
      if (sp != null) {
         SharedPreferences.Editor editor = sp.edit();
         if (editor != null) {
            editor = editor.putBoolean("key_privacy_behavior_agree", true);
            if (editor != null) {
               // apply queues the preference write asynchronously instead of blocking the caller.
               editor.apply();
            }
         }
      }

      feedbacka.feedbackd feedbackerr = activity.feedbackq;
      if (feedbackerr != null) {
         feedbackerr.returnNetworkStatus(true);
      }

      feedbacka.feedbackc feedbackeru = activity.feedbackr;
      if (feedbackeru != null) {
         feedbackeru.feedbacka(true);
      }

      activity.feedbackc();
      // Clearing both callback fields after use means a later agree or cancel finds them null and
      // reports nothing a second time.
      activity.feedbackq = null;
      activity.feedbackr = null;
   }
}
