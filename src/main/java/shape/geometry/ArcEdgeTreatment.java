/*
 * Edge treatment that draws one straight diagonal segment.
 */
package shape.geometry;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

public final class ArcEdgeTreatment extends EdgeTreatment {
  float size = -1.0F;

  @Override
  public final void getEdgePath(float length, float interpolation, ShapePath shapePath) {
    // Starts the path at (0, interpolation * length), with a start angle of 180 and a sweep of 90.
    shapePath.reset(0.0F, interpolation * length, 180.0F, 90.0F);
    double sin0 = Math.sin(Math.toRadians(90.0F));
    double radians = Math.toRadians(0.0F);
    // sin(90°) is 1 and sin(0°) is 0, so for length 100 and interpolation 0.5 the line runs from
    // (0, 50) to (50, 0).
    shapePath.lineTo((float) (sin0 * interpolation * length), (float) (Math.sin(radians) * interpolation * length));
  }
}
