/*
 * CornerSize that gives the same fixed size for any bounds, with equality based on that size.
 */
package shape.geometry;

import com.google.android.material.shape.CornerSize;

import android.graphics.RectF;

import java.util.Arrays;

public final class AbsoluteCornerSize implements CornerSize {
  private final float size;

  public AbsoluteCornerSize(float size) {
    this.size = size;
  }

  @Override
  public final float getCornerSize(RectF bounds) {
    return this.size;
  }

  @Override
  public final boolean equals(Object object) {
    boolean retval = true;
    if (this != object) {
      if (!(object instanceof AbsoluteCornerSize)) {
        return false;
      } else {
        AbsoluteCornerSize other = (AbsoluteCornerSize) object;
        // The float != comparison treats NaN sizes as unequal to every other instance and treats
        // 0.0 and -0.0 as equal.
        if (this.size != other.size)
          return false;
      }
    }
    return retval;
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[]{this.size});
  }
}
