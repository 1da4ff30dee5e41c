// Stand-in for the vendor widget library's COUINavigationMenuView (com.garberex.appcompat.bottomnavigation,
// not served by a registry): the row of menu item views inside a bottom navigation bar.
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUINavigationMenuView extends LinearLayout {
    /** 0: icon above text (default); any other value: the item layout without edge spacing. */
    private int itemLayoutType;
    /** Height given to each item view, in pixels; 0 lets the items size themselves. */
    private int itemHeight;

    public COUINavigationMenuView(Context context) {
        this(context, null);
    }

    public COUINavigationMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUINavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public int getItemLayoutType() {
        return itemLayoutType;
    }

    public void setItemLayoutType(int type) {
        itemLayoutType = type;
        requestLayout();
    }

    public void setItemHeight(int height) {
        itemHeight = height;
        requestLayout();
    }
}
