/*
 * Measures tool navigation items so they share the width left after an edge padding is removed
 * from each side, all at one exact height given through setItemHeight. The padding comes from one
 * of two dimensions, chosen by the item layout type. It is re-read on construction and on
 * configuration change, and set again on a non-zero layout type change; the last two then request
 * a new layout. onMeasure splits the usable width evenly, hands out the remainder one pixel at a
 * time from the first item, caps each item at half the usable width, and reports the summed child
 * widths as its own width.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.support.appcompat.R;

public class COUIToolNavigationMenuView extends COUINavigationMenuView {

    /**
     * Indexed by child position in onMeasure, so the view expects at most five children.
     */
    private int[] itemWidths;
    /**
     * Zero until setItemHeight is called; onMeasure uses it as the exact height for every child
     * and for itself.
     */
    private int itemHeight;
    private int edgePadding;

    public COUIToolNavigationMenuView(Context context) {
        this(context, null);
    }

    public COUIToolNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        // Layout type 0 keeps the edge-item padding; any other type uses the default padding
        // instead.
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        itemWidths = new int[5];
    }

    /**
     * This constructor sets edgePadding and itemWidths the same way as the two-argument one.
     */
    public COUIToolNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        itemWidths = new int[5];
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_padding);
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Example: a width spec of 1000 with edgePadding 18 leaves 964 usable pixels.
        int width = MeasureSpec.getSize(widthMeasureSpec) - edgePadding * 2;
        int count = getChildCount();

        int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);

        int iconViewMinimumWidth = width / (count == 0 ? 1 : count);
        // Continuing the example with 3 children: 964 / 3 = 321 with 1 pixel left over, so the
        // widths become 322, 321, 321.
        int extra = width - iconViewMinimumWidth * count;

        for (int i = 0; i < count; i++) {
            itemWidths[i] = iconViewMinimumWidth;
            if (extra > 0) {
                itemWidths[i]++;
                extra--;
            }
        }

        // Measure children according to itemWidths
        int totalWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Each child gets at most half the usable width. A single item with 964 usable pixels
            // is measured at 482, not 964.
            child.measure(MeasureSpec.makeMeasureSpec(Math.min(width / 2, itemWidths[i]), MeasureSpec.EXACTLY), heightSpec);

            ViewGroup.LayoutParams params = child.getLayoutParams();
            // The measured width is stored as the child's fixed layout width.
            params.width = child.getMeasuredWidth();
            totalWidth += child.getMeasuredWidth();
        }

        // Its own width is the sum of the children's widths, which is less than the spec whenever
        // the half-width cap applies; the edge padding is not added back in.
        setMeasuredDimension(
                resolveSizeAndState(totalWidth, MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), 0),
                resolveSizeAndState(itemHeight, heightSpec, 0));
    }

    @Override
    public void setItemHeight(int height) {
        // Only stores the height and requests no layout, so the new value applies at the next
        // measure.
        itemHeight = height;
    }

    @Override
    public void setItemLayoutType(int itemLayoutType) {
        super.setItemLayoutType(itemLayoutType);
        // Only a non-zero type changes the padding here. Switching to type 0 keeps the previous
        // value until the next configuration change.
        if (getItemLayoutType() != 0) {
            edgePadding = getResources().getDimensionPixelSize(R.dimen.coui_tool_navigation_edge_item_default_padding);
        }
        requestLayout();
    }
}
