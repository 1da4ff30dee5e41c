package resources.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.b0_2;
import androidx.core.content.res.ResourcesCompat;

@SuppressLint("RestrictedAPI")
public final class ResourceLoader {
    /**
     * Takes the resource id first, unlike getDrawable. The colors resolve against the context's
     * current theme.
     */
    public static ColorStateList getColorStateList(int i, Context context) {
        int ignored = androidx.core.content.a_2.b;
        return ResourcesCompat.getColorStateList(context.getResources(), i, context.getTheme());
    }

    public static Drawable getDrawable(Context context, int i) {
        return b0_2.c().e(context, i);
    }
}
