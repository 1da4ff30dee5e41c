package theme;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Resolves a colour given either as a colour resource or as a theme attribute of the context's
 * theme.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    /**
     * An attribute id is looked up in the theme (its value may itself be a colour resource);
     * anything else is read as a colour resource. An unresolved attribute gives 0 (transparent).
     */
    public static int resolveColor(int id, Context context) {
        // getResourceTypeName throws for an id that is no resource, so id must be a valid
        // attribute or colour id.
        if ("attr".equals(context.getResources().getResourceTypeName(id))) {
            TypedValue value = new TypedValue();
            if (!context.getTheme().resolveAttribute(id, value, true)) {
                return 0;
            }
            // With resolveRefs true, references are followed. A remaining resourceId points to a
            // colour resource such as a selector; otherwise data holds the colour itself.
            return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
        }
        return ContextCompat.getColor(context, id);
    }

    /**
     * resolve and getColor behave exactly like resolveColor.
     */
    public static int resolve(int id, Context context) {
        return resolveColor(id, context);
    }

    public static int getColor(int id, Context context) {
        return resolveColor(id, context);
    }
}
