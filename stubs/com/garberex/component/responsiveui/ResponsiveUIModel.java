// Stand-in for the vendor responsive-UI library's layout grid model: a window of the given pixel
// size gets a width class and a column grid (4, 8 or 12 columns, 16 dp gutters, chosen margin).
package com.garberex.component.responsiveui;

import android.content.Context;

import com.garberex.component.responsiveui.layoutgrid.MarginType;
import com.garberex.component.responsiveui.window.WindowSizeClass;
import com.garberex.component.responsiveui.window.WindowWidthSizeClass;

public class ResponsiveUIModel {
    private static final int GUTTER_DP = 16;
    private final float density;
    private final int widthPx;
    private MarginType marginType = MarginType.MARGIN_SMALL;

    public ResponsiveUIModel(Context context, int widthPx, int heightPx) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.widthPx = widthPx;
    }

    public ResponsiveUIModel chooseMargin(MarginType marginType) {
        this.marginType = marginType;
        return this;
    }

    public WindowSizeClass windowSizeClass() {
        return new WindowSizeClass(WindowWidthSizeClass.fromWidthDp(widthPx / density));
    }

    public int columnCount() {
        WindowWidthSizeClass cls = windowSizeClass().getWindowWidthSizeClass();
        return cls == WindowWidthSizeClass.Compact ? 4 : cls == WindowWidthSizeClass.Medium ? 8 : 12;
    }

    /** Width in pixels of the given number of adjacent columns, gutters between them included. */
    public int calculateGridWidth(int columns) {
        int count = columnCount();
        float margin = marginType.getMarginDp() * density;
        float gutter = GUTTER_DP * density;
        float column = (widthPx - 2 * margin - (count - 1) * gutter) / count;
        int n = Math.min(columns, count);
        return Math.round(n * column + Math.max(0, n - 1) * gutter);
    }
}
