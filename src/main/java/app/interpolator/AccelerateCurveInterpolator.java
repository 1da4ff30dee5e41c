/*
 * A cubic Bézier easing curve with control points (0.3, 0) and (1, 1), through PathInterpolator.
 */
package app.interpolator;

import android.view.animation.PathInterpolator;

public final class AccelerateCurveInterpolator extends PathInterpolator {
    public AccelerateCurveInterpolator() {
        super(0.3f, 0.0f, 1.0f, 1.0f);
    }
}
