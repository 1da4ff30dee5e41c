/*
 * Scroll view that keeps touch gestures for itself. Each time it checks whether to intercept an
 * event, it asks its parent, and through it the ancestors, not to intercept, then applies normal
 * ScrollView interception.
 */
package com.oplus.otaui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class IdleScrollView extends ScrollView {

    public IdleScrollView(Context context) {
        super(context, null);
    }

    public IdleScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public IdleScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(motionEvent);
    }
}
