// Stand-in for the vendor animation view (a Lottie-style player of raw JSON animations).
// It shows no animation frames: it records the animation resource and whether it plays, and
// applies a colour filter handed in through addValueCallback.
package com.oplus.anim;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.function.Supplier;

public class EffectiveAnimationView extends ImageView {
    private int animationRes;
    private boolean playing;

    public EffectiveAnimationView(Context context) {
        super(context);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimation(int rawRes) {
        this.animationRes = rawRes;
    }

    public void playAnimation() {
        playing = true;
    }

    /** Same as playAnimation(). */
    public void m() {
        playAnimation();
    }

    /** A colour-filter value given for any layer path is applied to the whole view. */
    public <T> void addValueCallback(Object keyPath, T property, Object callback) {
        Object value = callback instanceof Supplier ? ((Supplier<?>) callback).get() : callback;
        if (value instanceof ColorFilter) {
            setColorFilter((ColorFilter) value);
        }
    }
}
