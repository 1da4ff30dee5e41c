// Stand-in for the vendor widget library's COUIButton (com.garberex.appcompat.button, not served by a
// registry): a button in the vendor style.
package com.garberex.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

public class COUIButton extends android.widget.Button {

    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
