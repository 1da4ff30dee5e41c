// Stand-in for the feedback SDK's FeedbackActivity (feedback SDK, not served by a registry). The
// real screen hosts the feedback web page after the user agrees to the privacy statement. This
// stand-in keeps that flow: it asks for consent once (FeedbackDialog with the SDK listeners of
// app.feedback.ui), then checks the feedback server (SendRequestTask) while the container shows
// loading, and shows the result; the bottom button (btn_feedback) submits.
package com.customer.feedback.sdk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.customer.feedback.sdk.R;
import com.customer.feedback.sdk.feedbacka;
import com.customer.feedback.sdk.widget.ContainerView;
import com.customer.feedback.sdk.widget.FeedbackDialog;

import app.feedback.ui.AgreeListener;
import app.feedback.ui.CancelListener;
import app.feedback.ui.CloseListener;
import app.feedback.ui.SendRequestTask;

public class FeedbackActivity extends Activity {

    public ContainerView feedbacki;
    public Handler feedbackp;
    public feedbacka.feedbackd feedbackq;
    public feedbacka.feedbackc feedbackr;
    /** Result of the last server check (message 1011), null before it arrives. */
    public Boolean feedbackResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        feedbacki = new ContainerView(this);
        root.addView(feedbacki, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button button = new Button(this);
        button.setId(R.id.btn_feedback);
        button.setText("Feedback");
        button.setOnClickListener(v -> c(this, v));
        root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        feedbackp = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 112) {
                    feedbackc();
                } else if (msg.what == 1011) {
                    feedbackResult = (Boolean) msg.obj;
                    feedbacki.feedbacka(Boolean.TRUE.equals(feedbackResult) ? ContainerView.STATE_CONTENT : ContainerView.STATE_ERROR);
                }
            }
        };
        SharedPreferences sp = getSharedPreferences("feedback_sp", 0);
        if (sp.getBoolean("key_privacy_behavior_agree", false)) {
            feedbackc();
        } else {
            new FeedbackDialog(this)
                    .setAgreeCallback(new AgreeListener(this))
                    .setCancelCallback(new CancelListener(this))
                    .setFinishCallback(new CloseListener(this))
                    .show();
        }
    }

    /** Loads the feedback page: shows loading and checks the feedback server. */
    public void feedbackc() {
        feedbacka(feedbacki);
        new Thread(new SendRequestTask(this, feedbackp)).start();
    }

    /** Shows the container in its loading state. */
    public void feedbacka(ContainerView container) {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
            container.feedbacka(ContainerView.STATE_LOADING);
        }
    }

    /** The bottom button: checks the server again. */
    public static void c(FeedbackActivity activity, View view) {
        activity.feedbackc();
    }
}
