/*
 * A final, public drawable that adds nothing to the behavior it inherits from
 * BaseCallbackDrawable.
 */
package app.drawable;

import android.annotation.SuppressLint;

@SuppressLint("RestrictedAPI")
public final class CoreDrawable extends BaseCallbackDrawable {
}
