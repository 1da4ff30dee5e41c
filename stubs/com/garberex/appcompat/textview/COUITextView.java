// Stand-in for the vendor widget library's COUITextView (com.garberex.appcompat.textview, not served by a
// registry): a text view in the vendor style.
package com.garberex.appcompat.textview;

import android.content.Context;
import android.util.AttributeSet;

public class COUITextView extends android.widget.TextView {

    public COUITextView(Context context) {
        super(context);
    }

    public COUITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
