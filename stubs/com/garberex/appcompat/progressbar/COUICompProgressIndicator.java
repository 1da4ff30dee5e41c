// Stand-in for the vendor widget library's loading indicator: a frame holding an animation view.
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.oplus.anim.EffectiveAnimationView;

/**
 * All constructors reach the three-argument one, which adds a wrap-content EffectiveAnimationView
 * and starts playing it.
 */
public class COUICompProgressIndicator extends FrameLayout {
    private final EffectiveAnimationView animationView;

    public COUICompProgressIndicator(Context context) {
        this(context, null);
    }

    public COUICompProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICompProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animationView = new EffectiveAnimationView(context);
        addView(animationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        animationView.playAnimation();
    }

    public EffectiveAnimationView getAnimationView() {
        return animationView;
    }
}
