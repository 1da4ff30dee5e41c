/*
 * Resolves colors and drawables by resource id through AndroidX helpers.
 */
package resources.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.ResourcesCompat;

@SuppressLint("RestrictedAPI")
public final class ResourceLoader {
    /**
     * Resolves against the context's theme, so theme attribute references inside the color state
     * list resolve.
     */
    public static ColorStateList getColorStateList(int i, Context context) {
        return ResourcesCompat.getColorStateList(context.getResources(), i, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int i) {
        // Takes the context first, unlike the color method, and loads the drawable through
        // AppCompat's shared resource manager.
        return ResourceManagerInternal.get().getDrawable(context, i);
    }
}
