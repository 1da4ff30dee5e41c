// Stand-in for the vendor widget library's download/install button with a progress fill. It is a
// plain button that keeps its state (0 idle, 1 running, 2 paused), progress and text.
package com.garberex.appcompat.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class COUIInstallLoadProgress extends Button {
    private int state;
    private int progress;
    private int touchModeWidth;

    public COUIInstallLoadProgress(Context context) {
        super(context);
    }

    public COUIInstallLoadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIInstallLoadProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
    }

    public void setTextId(int resId) {
        setText(resId);
    }

    public void setTouchModeWidth(int width) {
        this.touchModeWidth = width;
    }
}
