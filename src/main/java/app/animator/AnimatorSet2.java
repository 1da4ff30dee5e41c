/*
 * Groups animator objects so that shared settings reach all of them and they launch together, and
 * folds their separate callbacks into set-level ones. Callers fill the list with add or
 * playSequentially, then set the duration, interpolator and listener, then call start. While
 * started is true, add and the setters do nothing. The flag is cleared by cancel or by the
 * adapter's final a() callback.
 */
package app.animator;

import android.view.animation.BaseInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.f0_2;
import androidx.core.view.g0_2;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.reflect.p_2;

public final class AnimatorSet2 {
    private Interpolator interpolator;
    g0_2 listener;
    /**
     * -1 means no duration was set; start passes the value to e only when it is 0 or more.
     */
    private long duration = -1;
    private boolean started;
    // Forwards the first start, and the end once every animator has finished.
    private final p_2 listenerAdapter = new p_2() {
        // count tallies a() calls from every animator in one run. ended stops d() from being
        // forwarded more than once per run. Both reset when the last a() arrives.
        private boolean ended = false;
        private int count = 0;

        @Override
        public final void a() {
            int finishedCount = ++count;
            AnimatorSet2 animatorSet2 = AnimatorSet2.this;
            // Example: with three animators, the third a() forwards listener.a() once, then clears
            // the counters and started.
            if (finishedCount == animatorSet2.animators.size()) {
                g0_2 currentListener = animatorSet2.listener;
                if (currentListener != null) {
                    currentListener.a();
                }
                count = 0;
                ended = false;
                animatorSet2.onAnimationsEnded();
            }
        }

        @Override
        public final void d() {
            if (ended) {
                return;
            }
            ended = true;
            g0_2 currentListener = AnimatorSet2.this.listener;
            if (currentListener != null) {
                currentListener.d();
            }
        }
    };
    final ArrayList<f0_2> animators = new ArrayList<>();

    /**
     * Before start this is a no-op. Otherwise it calls b() on each animator and reopens the set
     * for changes.
     */
    public final void cancel() {
        if (!started) {
            return;
        }
        Iterator<f0_2> it = animators.iterator();
        while (it.hasNext()) {
            it.next().b();
        }
        started = false;
    }

    final void onAnimationsEnded() {
        started = false;
    }

    public final void add(f0_2 animator) {
        if (!started) {
            animators.add(animator);
        }
    }

    /**
     * Gives the second animator the value of the first's c() through h(), then appends both in
     * order. Unlike add, this skips the started check.
     */
    public final void playSequentially(f0_2 animator, f0_2 nextAnimator) {
        animators.add(animator);
        nextAnimator.h(animator.c());
        animators.add(nextAnimator);
    }

    public final void setDefaultDuration() {
        if (!started) {
            this.duration = 250L;
        }
    }

    public final void setInterpolator(BaseInterpolator baseInterpolator) {
        if (!started) {
            this.interpolator = baseInterpolator;
        }
    }

    public final void setListener(p_2 listener) {
        if (!started) {
            this.listener = listener;
        }
    }

    public final void start() {
        if (started) {
            return;
        }
        Iterator<f0_2> it = animators.iterator();
        while (it.hasNext()) {
            f0_2 animator = it.next();
            long animDuration = this.duration;
            if (animDuration >= 0) {
                animator.e(animDuration);
            }
            Interpolator interpolator = this.interpolator;
            if (interpolator != null) {
                animator.f(interpolator);
            }
            // The adapter is attached only when a listener exists. Without one, started stays true
            // until cancel.
            if (this.listener != null) {
                animator.g(this.listenerAdapter);
            }
            animator.j();
        }
        // started is set only after every animator has been configured and given j().
        this.started = true;
    }
}
