/*
 * Holds a font's family, style and name strings, fixed at construction, together with a Typeface
 * slot.
 */
package app.util;

import android.graphics.Typeface;

/**
 * Font description; the typeface is attached later through setTypeface.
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

    /**
     * Not final and null until setTypeface runs, so getTypeface can return null and the value can
     * be replaced at any time.
     */
    private Typeface typeface;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
