/*
 * Draws a corner as a pointed apex: two lines that meet above the given center.
 */
package shape.geometry;

import com.google.android.material.shape.ShapePath;

public final class CutCornerTreatment extends CornerTreatment {
  private final float size;

  public CutCornerTreatment(float size) {
    // Stores a size slightly smaller than the one passed in.
    this.size = size - 0.001F;
  }

  @Override
  public final void getCornerPath(float bottomEdgeLength, float center, float interpolation, ShapePath shapePath) {

    double halfDiagonal = Math.sqrt(2.0D) * this.size / 2.0D;
    float xOffset = (float)halfDiagonal;
    // Both offsets come out as size·√2/2, so the two lines run at 45°; with a stored size of 10
    // each offset is about 7.07.
    float yOffset = (float)Math.sqrt(Math.pow(this.size, 2.0D) - Math.pow(xOffset, 2.0D));
    // The apex height is -(√2 − 1)·size, about -4.14 for a size of 10.
    float bottomCircleX = (float)(-(Math.sqrt(2.0D) * (double)this.size - (double)this.size));
    // Start left of the centre, then draw two lines through the apex
    shapePath.reset(center - xOffset, bottomCircleX + yOffset, 270.0F, 0.0F);
    shapePath.lineTo(center, bottomCircleX);
    shapePath.lineTo(center + xOffset, bottomCircleX + yOffset);
  }
}
