/*
 * Mirrors the touch state of a view into a stepper callback: pressed on finger down, released on
 * up or cancel.
 */
package app.listener;

import android.view.MotionEvent;
import android.view.View;

import com.garberex.appcompat.stepper.COUIStepperView;

import app.layer.StepperCallback;
public final class StepperTouchListener implements View.OnTouchListener {
    public final StepperCallback callback;

    public StepperTouchListener(StepperCallback stepperCallback) {
        this.callback = stepperCallback;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int ignored = COUIStepperView.z;
        // Actions 0, 1 and 3 are MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
        if (motionEvent.getActionMasked() == 0) {
            this.callback.setPressed(true);
        }
        // Cancel is handled too, so the pressed state clears when the gesture is taken away.
        // Returning false on every path passes each event on to the view's own handling.
        if (motionEvent.getActionMasked() == 1 || motionEvent.getActionMasked() == 3) {
            this.callback.setPressed(false);
            return false;
        }
        return false;
    }
}
