/*
 * Forces the icon of each visible menu item to be centered horizontally in its RelativeLayout
 * parent before the normal measure runs, but only when DeviceUtils reports device type 1; for any
 * other type, measuring is left entirely to COUINavigationMenuView.
 */
package com.garberex.appcompat.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import device.DeviceUtils;

import com.support.appcompat.R;

public class COUITabNavigationMenuView extends COUINavigationMenuView {
    public COUITabNavigationMenuView(Context context) {
        this(context, null);
    }

    public COUITabNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITabNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean centerIcon;
        if (DeviceUtils.getDeviceType(getContext()) == 1){
            centerIcon = true;
        } else {
            centerIcon = false;
        }
        if(centerIcon){
            int count = getChildCount();
            for (int index = 0; index < count;++index){
                View childAt = getChildAt(index);
                // Gone items are skipped. Each visible item must contain a view with R.id.icon
                // whose layout params are RelativeLayout.LayoutParams, or the cast fails.
                if(childAt.getVisibility() != View.GONE){
                    // addRule overwrites any earlier value for the same verb, so repeating it on
                    // every measure pass has no extra effect. The value -1 is RelativeLayout.TRUE.
                    View view = childAt.findViewById(R.id.icon);
                    ((RelativeLayout.LayoutParams)view.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
                }
            }

        }
        // The rule is added before super.onMeasure so the centered position applies in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
