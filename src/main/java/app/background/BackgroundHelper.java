/*
 * Gives an image view a background drawable set to the requested alpha percent. It passes a
 * one-element array holding that drawable to a StepperCallback, sets the callback as the view's
 * background, and turns off forced dark rendering for the view.
 */
package app.background;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import layers.BackgroundDrawable;
import app.layer.StepperCallback;
public final class BackgroundHelper {
    public static void applyBackgroundAlpha(int alphaPercent,
                                             ImageView target) {
        BackgroundDrawable drawable = new BackgroundDrawable(target.getContext());
        Drawable[] checked = new Drawable[]{drawable};
        drawable.setAlphaPercent(alphaPercent);
        StepperCallback stepper = new StepperCallback(checked);
        target.setBackground(stepper);
        target.setForceDarkAllowed(false);
    }
}
