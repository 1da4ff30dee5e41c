/*
 * A cubic Bézier easing curve with control points (0, 0) and (0.1, 1), through PathInterpolator.
 */
package app.interpolator;

import android.view.animation.PathInterpolator;

public final class DecelerateCurveInterpolator extends PathInterpolator {
    public DecelerateCurveInterpolator() {
        super(0.0f, 0.0f, 0.1f, 1.0f);
    }
}
