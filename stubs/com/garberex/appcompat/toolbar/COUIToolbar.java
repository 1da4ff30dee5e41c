// Stand-in for the vendor widget library's COUIToolbar (com.garberex.appcompat.toolbar, not served
// by a registry): an AppCompat Toolbar that can centre its title.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Centres the title text in the bar. */
    public void setIsTitleCenterStyle(boolean center) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && child.getLayoutParams() instanceof Toolbar.LayoutParams) {
                ((Toolbar.LayoutParams) child.getLayoutParams()).gravity = center ? Gravity.CENTER_HORIZONTAL : Gravity.START;
                child.requestLayout();
            }
        }
    }
}
