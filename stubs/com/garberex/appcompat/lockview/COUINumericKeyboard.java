// Stand-in for the vendor widget library's COUINumericKeyboard (com.garberex.appcompat.lockview,
// not served by a registry): an on-screen number pad of 1-9, a left key, 0 and a right (delete)
// key, reporting presses to its OnClickItemListener.
package com.garberex.appcompat.lockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.widget.Button;
import android.widget.GridLayout;

public class COUINumericKeyboard extends GridLayout {

    /** Look of a side key. */
    public static class SideStyle {
        public final String text;

        public SideStyle(String text) {
            this.text = text;
        }
    }

    public interface OnClickItemListener {
        /** The left key. */
        void a();

        /** The right key (delete). */
        void b();

        /** A digit key. */
        void c(int digit);
    }

    public final SideStyle mDeleteStyle = new SideStyle("⌫");

    private OnClickItemListener listener;
    private boolean tactileFeedbackEnabled;
    private Button rightKey;

    public COUINumericKeyboard(Context context) {
        super(context);
        init(context);
    }

    public COUINumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setColumnCount(3);
        for (int i = 1; i <= 9; i++) {
            addDigit(context, i);
        }
        Button left = new Button(context);
        left.setText("");
        left.setOnClickListener(v -> {
            press(v);
            if (listener != null) {
                listener.a();
            }
        });
        addView(left);
        addDigit(context, 0);
        rightKey = new Button(context);
        rightKey.setText("");
        rightKey.setOnClickListener(v -> {
            press(v);
            if (listener != null) {
                listener.b();
            }
        });
        addView(rightKey);
    }

    private void addDigit(Context context, int digit) {
        Button key = new Button(context);
        key.setText(String.valueOf(digit));
        key.setOnClickListener(v -> {
            press(v);
            if (listener != null) {
                listener.c(digit);
            }
        });
        addView(key);
    }

    private void press(android.view.View key) {
        if (tactileFeedbackEnabled) {
            key.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedbackEnabled = enabled;
    }

    /** The right key's look; null leaves it blank. */
    public void setRightStyle(SideStyle style) {
        rightKey.setText(style == null ? "" : style.text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
