// Stand-in for the vendor widget library's COUICheckBox (com.garberex.appcompat.checkbox, not served by a
// registry): a check box in the vendor style.
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

public class COUICheckBox extends android.widget.CheckBox {

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 0 = none selected, 1 = partly selected, 2 = all selected (shown checked). */
    private int mState;

    public void setState(int state) {
        mState = state;
        setChecked(state == 2);
    }

    public int getState() {
        return isChecked() ? 2 : (mState == 1 ? 1 : 0);
    }
}
