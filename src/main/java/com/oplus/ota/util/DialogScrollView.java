/*
 * A ScrollView for dialog content whose height is bounded by the display rather than by its
 * parent: onMeasure swaps in an AT_MOST height spec, so short content wraps and longer content
 * scrolls. Each constructor keeps the context only so onMeasure can reach its display.
 */
package com.oplus.ota.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ScrollView;

public class DialogScrollView extends ScrollView {

    private Context context;

    public DialogScrollView(Context context) {
        super(context);
        this.context = context;
    }

    public DialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DialogScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected final void onMeasure(int i, int i1) {
        try {
            // If getDisplay returns null or throws, the parent's height spec reaches
            // super.onMeasure unchanged.
            final Display display = context.getDisplay();
            if (display != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // With a display height of 2400 px the cap is 2400 * 3 / 8 = 900 px; multiplying
                // before dividing keeps integer division from losing precision.
                display.getMetrics(displayMetrics);
                // cap the height at 3/8 of the screen
                i1 = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels * 3 / 8, View.MeasureSpec.AT_MOST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(i, i1);
    }
}
