// Stand-in for the vendor responsive-UI library's window width classes (compact < 600 dp,
// medium < 840 dp, expanded otherwise).
package com.garberex.component.responsiveui.window;

/**
 * Maps a dp width to one of three shared instances: 700 gives Medium.
 */
public final class WindowWidthSizeClass {
    public static final WindowWidthSizeClass Compact = new WindowWidthSizeClass("Compact");
    public static final WindowWidthSizeClass Medium = new WindowWidthSizeClass("Medium");
    public static final WindowWidthSizeClass Expanded = new WindowWidthSizeClass("Expanded");

    private final String name;

    private WindowWidthSizeClass(String name) {
        this.name = name;
    }

    public static WindowWidthSizeClass fromWidthDp(float widthDp) {
        if (widthDp < 600f) {
            return Compact;
        }
        return widthDp < 840f ? Medium : Expanded;
    }

    @Override
    public String toString() {
        return name;
    }
}
