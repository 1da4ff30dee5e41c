/*
 * Computes surface colors tinted for a given elevation. The overlay, accent and surface colors,
 * the enabled flag and the display density are read from the theme once, at construction.
 * compositeElevation does the blend for any color. overlayIfSurface applies it only when the
 * overlay is enabled and the color matches the theme surface, and overlayForElevation applies it
 * to the theme surface itself.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public final class ElevationOverlayProvider {
    // Alpha given to the accent color before it is layered over the overlay.
    private static final int DEFAULT_ELEVATION_FACTOR = (int) Math.round(5.1000000000000005);

    private final int overlayColor;
    private final int accentColor;
    private final int surfaceColor;
    private final boolean enabled;
    private final float density;

    /**
     * Each color defaults to 0 when its attribute is absent, so an unset accent later skips the
     * accent step.
     */
    public ElevationOverlayProvider(Context context) {
        TypedValue value = MaterialAttributes.resolve(context, R.attr.elevationOverlayEnabled);
        boolean enabled;
        // 18 is TypedValue.TYPE_INT_BOOLEAN, so the overlay is enabled only when the attribute
        // resolves to a boolean with nonzero data. A missing or differently typed attribute leaves
        // it off.
        if (value != null
                && value.type == 18
                && value.data != 0) {
            enabled = true;
        } else {
            enabled = false;
        }
        int overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        int accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.density;

        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    public final int compositeElevation(float elevation, int backgroundColor) {
        float overlayAlpha;
        // Zero or negative density or elevation gives no overlay. Otherwise alpha grows with the
        // log of the elevation in dp: an elevation equal to density, which is 1 dp, gives 4.5 * ln
        // 2 + 2 ≈ 5.12, so alpha ≈ 0.0512.
        if (!(density <= 0.0f) && !(elevation <= 0.0f)) {
            float dpOverlayAlpha = 4.5f
                    * ((float) Math.log1p(elevation / density))
                    + 2.0f;
            overlayAlpha = dpOverlayAlpha / 100.0f;
        } else {
            overlayAlpha = 0.0f;
        }

        // A very large elevation could push alpha past 1, so it is capped to keep it a valid
        // fraction.
        float clampedAlpha = Math.min(overlayAlpha, 1.0f);
        // The input alpha is set aside and the color made opaque for blending, then put back at
        // the end, so a translucent input keeps its own transparency.
        int savedAlpha = Color.alpha(backgroundColor);
        int opaque = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int composited = MaterialColors.layer(opaque, overlayColor, clampedAlpha);

        // With zero overlay alpha or an accent of 0, the accent blend is skipped and the plain
        // overlay result stands.
        if (clampedAlpha > 0.0f && accentColor != 0) {
            int blendKey = ColorUtils.compositeColors(
                    ColorUtils.setAlphaComponent(accentColor, DEFAULT_ELEVATION_FACTOR), composited);
            composited = blendKey;
        }

        return ColorUtils.setAlphaComponent(composited, savedAlpha);
    }

    public final int overlayIfSurface(float elevation, int colorSurface) {
        // The check forces alpha to 255 first, so a translucent color with the surface's RGB still
        // counts as the surface. A disabled provider, or any other color, comes back unchanged.
        return enabled && ColorUtils.setAlphaComponent(colorSurface, 255) == surfaceColor
                ? compositeElevation(elevation, colorSurface)
                : colorSurface;
    }

    public final int overlayForElevation(float elevation) {
        return overlayIfSurface(elevation, surfaceColor);
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
