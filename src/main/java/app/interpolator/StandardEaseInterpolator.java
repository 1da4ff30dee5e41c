/*
 * A point-symmetric cubic Bézier easing curve with control points (0.33, 0) and (0.67, 1).
 */
package app.interpolator;

import android.view.animation.PathInterpolator;

public final class StandardEaseInterpolator extends PathInterpolator {
    public StandardEaseInterpolator() {
        super(0.33f, 0.0f, 0.67f, 1.0f);
    }
}
