// Stand-in for the vendor responsive-UI library's window size class (width part only).
package com.garberex.component.responsiveui.window;

public final class WindowSizeClass {
    private final WindowWidthSizeClass widthSizeClass;

    public WindowSizeClass(WindowWidthSizeClass widthSizeClass) {
        this.widthSizeClass = widthSizeClass;
    }

    public WindowWidthSizeClass getWindowWidthSizeClass() {
        return widthSizeClass;
    }
}
