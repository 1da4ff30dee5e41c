// Stand-in for the vendor responsive-UI library's WindowFeature (not served by a registry): the
// state of a window's folding feature at one moment.
package com.garberex.component.responsiveui.status;

public class WindowFeature {
    /** Folding state: 0 flat or no fold, 1 half opened, 2 folded. */
    private final int foldingState;

    public WindowFeature(int foldingState) {
        this.foldingState = foldingState;
    }

    public int getFoldingState() {
        return foldingState;
    }

    @Override
    public String toString() {
        return "WindowFeature{foldingState=" + foldingState + "}";
    }
}
