/*
 * ScrollView whose measured height is capped by a maxHeight attribute read in pixels from XML. A
 * value of 0 means no cap. When the content fits, the normal measurement is kept; otherwise the
 * view is measured again at exactly the cap and scrolls.
 */
package com.oplus.otaui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.oplus.ota.R;

/**
 * 可设置最大高度的 ScrollView。
 * <p>
 * 布局设置 maxHeight 属性，当内容显示高度大于 maxHeight 时，使用 ScrollView 的滚动功能。
 */
public class MaxHeightScrollView extends ScrollView {

    public int maxHeight;

    /**
     * No attributes are read here, so maxHeight stays 0 and no cap applies.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Try-with-resources closes the TypedArray after reading. An absent attribute yields 0,
        // which means no cap.
        try (TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)) {
            maxHeight = a.getDimensionPixelOffset(0, 0);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try (TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)) {
            maxHeight = a.getDimensionPixelOffset(0, 0);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 设置内容高度大于 maxHeight 时，设置 ScrollView 的高度为 maxHeight
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();

        // Despite its name, this holds a height in pixels. Example: content measured at 800 with
        // maxHeight 500 becomes 500 and triggers a second EXACTLY pass. Content of 300 stays 300
        // and skips the second pass.
        int newHeightMeasureSpec = height;
        if (maxHeight > 0) {
            newHeightMeasureSpec = Math.min(maxHeight, height);
        }

        if (newHeightMeasureSpec != getMeasuredHeight()) {
            int newMeasureSpec = MeasureSpec.makeMeasureSpec(newHeightMeasureSpec, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, newMeasureSpec);
        }
    }
}
