// Stand-in for the vendor widget library's COUIStepperView (com.garberex.appcompat.stepper, not served
// by a registry): a number stepper whose value moves by one step per tick while its button is held.
package com.garberex.appcompat.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUIStepperView extends LinearLayout {
    /** Milliseconds between two steps while the button stays pressed. */
    public static int z = 100;

    private int value;

    public COUIStepperView(Context context) {
        super(context);
    }

    public COUIStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIStepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** One posted repeat tick: steps the value and posts the next tick while still pressed. */
    public static void v(COUIStepperView view) {
        view.value++;
        if (view.isPressed()) {
            view.postDelayed(() -> v(view), z);
        }
    }
}
