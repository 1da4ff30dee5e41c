/*
 * Adapts one object to both dialog button clicks and feedback log upload requests.
 */
package app.upgrade.dialog;

import com.customer.feedback.sdk.FeedbackHelper;
import com.customer.feedback.sdk.log.CustomerLogCallback;

public final class DialogCallbackAdapter
        implements
        BaseUpdateDialog.ButtonClickListener,
        CustomerLogCallback {
    public final int callbackType;
    public final Object target;

    public DialogCallbackAdapter(int type, Object target) {
        this.callbackType = type;
        this.target = target;
    }

    @Override
    public void onButtonClick(int which) {
        // Type 0 routes clicks to handleDialogChoice; every other type goes to handleExitChoice.
        if (callbackType == 0) {
            UpdateDialogHandler.handleDialogChoice(which);
        } else {
            UpdateDialogHandler.handleExitChoice(which);
        }
    }

    @Override
    public void startUploadCustomerLog() {
        // target must implement FeedbackHelper.CustomerLogCallback, or this cast throws
        // ClassCastException.
        FeedbackHelper.Companion.a((FeedbackHelper.CustomerLogCallback) target);
    }
}
