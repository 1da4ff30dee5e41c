/*
 * Mutable holder for a curve segment's vertex and its two control points. The three-argument
 * constructor stores the given PointF objects themselves, so the setters also change the caller's
 * points. The no-argument constructor creates fresh points at the origin.
 */
package app.util;

import android.annotation.SuppressLint;
import android.graphics.PointF;

public final class CurvePoints {

    private final PointF vertex;
    private final PointF controlPoint1;
    private final PointF controlPoint2;

    public CurvePoints(PointF vertex, PointF controlPoint1, PointF controlPoint2) {
        this.vertex = vertex;
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    public CurvePoints() {
        vertex = new PointF();
        controlPoint1 = new PointF();
        controlPoint2 = new PointF();
    }

    public PointF getVertex() {
        return vertex;
    }

    public PointF getControlPoint1() {
        return controlPoint1;
    }

    public PointF getControlPoint2() {
        return controlPoint2;
    }

    public void setVertex(float x, float y) {
        vertex.set(x, y);
    }

    public void setControlPoint1(float x, float y) {
        controlPoint1.set(x, y);
    }

    public void setControlPoint2(float x, float y) {
        controlPoint2.set(x, y);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // Each coordinate is printed with two decimals in the default locale, since no Locale is
        // passed to String.format.
        return String.format(  "v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f", controlPoint2.x, controlPoint2.y, vertex.x, vertex.y, controlPoint1.x, controlPoint1.y);
    }
}
