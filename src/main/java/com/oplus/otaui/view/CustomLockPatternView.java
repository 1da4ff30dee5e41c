/*
 * Lock pattern view that pushes its own dot colors into the base LockPatternView's private color
 * fields through reflection. The colors come from XML styled attributes or fixed defaults. They
 * are written once at construction and again before every draw, so a setter only has to store a
 * value and invalidate. Touch handling also stops parent views from intercepting a pattern drag.
 */
package com.oplus.otaui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.internal.widget.LockPatternView;
import com.oplus.ota.R;

import java.lang.reflect.Field;

import logging.ExceptionLogger;

import ota.util.Logger;

public class CustomLockPatternView extends LockPatternView {
    public int dotActivatedColor;
    public int dotNormalColor;

    public CustomLockPatternView(Context context) {
        super(context);
        loadColors(null);
    }

    public CustomLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadColors(attrs);
    }

    /**
     * 通过反射把 LockPatternView 的 mDotActivatedColor 和 mDotColor 设置成自定义配置的颜色。
     */
    public final void applyCustomColors() {
        // Both fields are looked up and written in sequence. If either lookup or write throws, the
        // exception is logged and the base colors are left as they were. If only the second step
        // fails, the activated color has already been changed.
        try {
            // 设置点颜色。
            int activeDotColor = dotActivatedColor;
            Field activatedDotField = LockPatternView.class.getDeclaredField("mDotActivatedColor");
            activatedDotField.setAccessible(true);
            activatedDotField.setInt(this, activeDotColor);

            // 设置空闲颜色。
            int normalDotColor = dotNormalColor;
            Field normalDotField = LockPatternView.class.getDeclaredField("mDotColor");
            normalDotField.setAccessible(true);
            normalDotField.setInt(this, normalDotColor);

        } catch (Exception e) {
            ExceptionLogger.log(e, new StringBuilder("applyCustomColors: "), "CustomLockPatternView");
        }
    }

    /**
     * Attribute index 0 of the styleable is the activated color and index 1 is the normal color. A
     * missing attribute falls back to 0xff33b5e5 or opaque white, the same values used when no
     * attrs are given. The colors are applied right away, after the super constructor has
     * finished.
     */
    public final void loadColors(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomLockPatternView);
            dotActivatedColor =
                    typedArray.getColor(0, 0xff33b5e5);
            dotNormalColor = typedArray.getColor(1, 0xFFFFFFFF);
            typedArray.recycle();
        } else {
            dotActivatedColor = 0xff33b5e5;
            dotNormalColor = 0xFFFFFFFF;
        }
        applyCustomColors();
    }

    @Override 
    public final void onDraw(Canvas canvas) {
        // Copying the fields before every base draw is what makes the setters work. Without it, a
        // changed color would never reach the base fields that the drawing code reads.
        applyCustomColors();
        super.onDraw(canvas);
    }

    @Override 
    public final boolean onTouchEvent(MotionEvent event) {
        // A null event is reported as not handled.
        if (event == null) {
            Logger.log("CustomLockPatternView", "onTouchEvent null");
            return false;
        }

        // 在 ACTION_DOWN 和 ACTION_MOVE 事件时禁止父控件拦截触摸事件
        int action = event.getActionMasked();
        // Blocking interception on down and on every move keeps a scrolling parent from taking
        // over the gesture partway through a pattern.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Only stores the value. The invalidate leads to onDraw, which copies it into the base field.
     */
    public void setDotActivatedColor(int color) {
        this.dotActivatedColor = color;
        invalidate();
    }

    public void setDotNormalColor(int color) {
        this.dotNormalColor = color;
        invalidate();
    }
}
