// Stand-in for the vendor widget library's COUISimpleLock (com.garberex.appcompat.lockview, not
// served by a registry): the row of dots that fills as PIN digits are entered (type 0: four dots,
// type 1: six).
package com.garberex.appcompat.lockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class COUISimpleLock extends TextView {

    private int length = 4;
    private int count;

    public COUISimpleLock(Context context) {
        super(context);
        init();
    }

    public COUISimpleLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        refresh();
    }

    public void setSimpleLockType(int type) {
        length = type == 0 ? 4 : 6;
        count = 0;
        refresh();
    }

    /** One more digit entered (the digit itself is not shown). */
    public void setOneCode(int digit) {
        if (count < length) {
            count++;
            refresh();
        }
    }

    public void deleteOneCode() {
        if (count > 0) {
            count--;
            refresh();
        }
    }

    public void clearAll() {
        count = 0;
        refresh();
    }

    /** Shakes the dots to show a wrong PIN. */
    public void startFailAnim() {
        animate().translationX(12f).setDuration(50).withEndAction(() -> animate().translationX(0f).setDuration(50));
    }

    private void refresh() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < length; i++) {
            dots.append(i < count ? '●' : '○');
        }
        setText(dots);
    }
}
