/*
 * Adds no behavior; inherits CallbackDrawable's empty drawing and callback forwarding unchanged.
 */
package app.drawable;

import android.annotation.SuppressLint;

@SuppressLint("RestrictedAPI")
class BaseCallbackDrawable extends CallbackDrawable {
}
