/*
 * A ListView whose onMeasure replaces the parent's height constraint with a very large AT_MOST
 * limit, so the list reports the height of all its rows instead of a scrolling window. The three
 * constructors only forward to ListView.
 */
package com.oplus.ota.compatibility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CompatibilityListView extends ListView {
    public CompatibilityListView(Context context) {
        super(context);
    }

    public CompatibilityListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatibilityListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with an unbounded height so every item is laid out
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
