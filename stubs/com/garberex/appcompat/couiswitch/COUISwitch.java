// Stand-in for the vendor widget library's COUISwitch (com.garberex.appcompat.couiswitch, not served by
// a registry): a switch whose toggle plays a short thumb animation and, while it still runs after a
// moment, a haptic tick (SwitchHapticTask, run off the UI thread).
package com.garberex.appcompat.couiswitch;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class COUISwitch extends SwitchCompat {
    private static final long TOGGLE_DURATION_MS = 400L;

    /** Animation of the latest toggle; null before the first one. */
    Animator toggleAnimator;

    public COUISwitch(Context context) {
        super(context);
    }

    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        super.toggle();
        if (toggleAnimator != null) {
            toggleAnimator.cancel();
        }
        toggleAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.6f, 1.0f).setDuration(TOGGLE_DURATION_MS);
        toggleAnimator.start();
        new Thread(new SwitchHapticTask(this), "COUISwitchHaptic").start();
    }
}
