/*
 * Base corner treatment; by default it draws a straight line along the bottom edge.
 */
package shape.geometry;

import com.google.android.material.shape.ShapePath;

public class CornerTreatment {
  boolean isCutCorner() {
    // True only for the cut-corner subclass.
    return (this instanceof CutCornerTreatment);
  }

  public void getCornerPath(float bottomEdgeLength, float interpolation, float sideEdgeLength, ShapePath shapePath) {
    shapePath.lineTo(bottomEdgeLength, 0.0F);
  }
}
