package app.drawable;

import android.graphics.drawable.Drawable;

/**
 * Both a Drawable and a Drawable.Callback; package-private, so reached only through its
 * subclasses.
 */
class CallbackDrawable extends Drawable implements Drawable.Callback {
}
