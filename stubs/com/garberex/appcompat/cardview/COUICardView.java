// Stand-in for the vendor widget library's rounded card container.
package com.garberex.appcompat.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUICardView extends FrameLayout {
    public COUICardView(Context context) {
        super(context);
    }

    public COUICardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
