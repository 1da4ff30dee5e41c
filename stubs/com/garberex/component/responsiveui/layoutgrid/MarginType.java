// Stand-in for the vendor responsive-UI library's page margin choice.
package com.garberex.component.responsiveui.layoutgrid;

public enum MarginType {
    MARGIN_SMALL(16),
    MARGIN_LARGE(24);

    private final int marginDp;

    MarginType(int marginDp) {
        this.marginDp = marginDp;
    }

    public int getMarginDp() {
        return marginDp;
    }
}
