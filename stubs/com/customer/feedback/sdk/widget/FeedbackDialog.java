// Stand-in for the feedback SDK's privacy dialog (feedback SDK, not served by a registry): asks the
// user to agree to the feedback privacy statement; agree, cancel and close go to callbacks.
package com.customer.feedback.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;

public class FeedbackDialog {

    public interface AgreeCallback {
        void onAgree();
    }

    public interface CancelCallback {
        void onCancel();
    }

    public interface FinishCallback {
        void onFinish();
    }

    private final Context context;
    private AgreeCallback agreeCallback;
    private CancelCallback cancelCallback;
    private FinishCallback finishCallback;

    public FeedbackDialog(Context context) {
        this.context = context;
    }

    public FeedbackDialog setAgreeCallback(AgreeCallback callback) {
        this.agreeCallback = callback;
        return this;
    }

    public FeedbackDialog setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
        return this;
    }

    public FeedbackDialog setFinishCallback(FinishCallback callback) {
        this.finishCallback = callback;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Feedback")
                .setMessage("Feedback needs network access to send your report. Agree?")
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (agreeCallback != null) {
                        agreeCallback.onAgree();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (cancelCallback != null) {
                        cancelCallback.onCancel();
                    }
                })
                .setOnCancelListener(d -> {
                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }
                })
                .show();
    }
}
