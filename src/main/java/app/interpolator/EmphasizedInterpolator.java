/*
 * A cubic Bézier easing curve with control points (0.3, 0) and (0.1, 1).
 */
package app.interpolator;

import android.view.animation.PathInterpolator;

public final class EmphasizedInterpolator extends PathInterpolator {
    public EmphasizedInterpolator() {
        super(0.3f, 0.0f, 0.1f, 1.0f);
    }
}
