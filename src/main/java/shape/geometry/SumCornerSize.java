/*
 * CornerSize that equals another CornerSize plus a fixed offset, clamped so it never drops below
 * zero.
 */
package shape.geometry;

import com.google.android.material.shape.CornerSize;

import android.graphics.RectF;

import java.util.Arrays;

public final class SumCornerSize implements CornerSize {
  private final CornerSize next;
  private final float offset;

  /**
   * Nested sums collapse: new SumCornerSize(2, new SumCornerSize(3, base)) stores offset 5 with
   * next set to base, so equals compares the flattened forms.
   */
  public SumCornerSize(float offset, CornerSize next) {
    // Fold nested sums into this one
    while (next instanceof SumCornerSize) {
      offset += ((SumCornerSize)next).offset;
      next = ((SumCornerSize)next).next;
    }
    this.next = next;
    this.offset = offset;
  }

  @Override
  public final float getCornerSize(RectF bounds) {
    // A base of 4 with an offset of -6 yields 0 rather than -2.
    return Math.max(0.0F, this.next.getCornerSize(bounds) + this.offset);
  }

  @Override
  public final boolean equals(Object object) {
    boolean result = true;
    if (this != object) {
      if (!(object instanceof SumCornerSize)) {
        return false;
      } else {
        SumCornerSize other = (SumCornerSize)object;
        // next must be non-null here and in getCornerSize, because both dereference it directly.
        if (!this.next.equals(other.next) || this.offset != other.offset)
          return false;
      }
    }
    return result;
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[]{this.next, Float.valueOf(this.offset)});
  }
}
