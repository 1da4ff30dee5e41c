/*
 * Package-private abstract drawable base that adds no members of its own.
 */
package app.drawables;

import android.graphics.drawable.Drawable;

abstract class BaseDrawable extends Drawable {
}
