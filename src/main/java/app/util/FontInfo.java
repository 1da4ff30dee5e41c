package app.util;

import android.graphics.Typeface;

import lombok.Setter;

/**
 * Font description; the typeface is attached later through the generated setter.
 */
public final class FontInfo {
    private final String family;
    private final String style;
    private final String name;

    public FontInfo(final String family, final String style, final String name) {
        this.family = family;
        this.style = style;
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    @Setter
    private Typeface typeface;

    /**
     * Null until the setter has been called.
     */
    public Typeface getTypeface() {
        return typeface;
    }
}
