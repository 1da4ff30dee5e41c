/*
 * Constant-rate timing inherited unchanged from LinearInterpolator, where output equals input.
 */
package app.interpolator;

import android.view.animation.LinearInterpolator;

public final class LinearCurveInterpolator extends LinearInterpolator {
}
