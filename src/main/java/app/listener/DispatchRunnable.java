/*
 * Defers one of three fixed static calls so it can run later, for example when posted to a thread.
 * The stored target is cast to whatever type the chosen call needs.
 */
package app.listener;

import com.garberex.appcompat.stepper.COUIStepperView;
import com.oplus.anim.p_2;
import com.oplus.otaui.activity.UpgradeInviteActivity;

// Runs one of several posted actions on its target, chosen by the action index.
public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object target;

    public DispatchRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int selected = this.action;
        Object receiver = this.target;
        // Any action other than 0 or 1, including negatives, falls to the last call. A target of
        // the wrong type throws ClassCastException only when run executes.
        switch (selected) {
            case 0:
                COUIStepperView.v((COUIStepperView) receiver);
                return;
            case 1:
                p_2.a((p_2) receiver);
                return;
            default:
                UpgradeInviteActivity.attachWebView((UpgradeInviteActivity) receiver);
                return;
        }
    }
}
