/*
 * Empty defaults for Animation.AnimationListener. Subclasses must supply onAnimationStart, may
 * override end, and cannot override repeat.
 */
package app.interpolator;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override // android.view.animation.Animation.AnimationListener
    public void onAnimationEnd(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }
}
