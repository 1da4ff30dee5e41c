/*
 * Base custom view that holds four drawing parameters (radius, scale, blur mark filter and alpha),
 * each with a getter and a setter. Every setter stores the value and calls invalidate so the view
 * is redrawn; this class does not read the values itself.
 */
package com.oplus.otaui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseUiView extends View {
    public BaseUiView(Context context) {
        super(context);
    }

    public BaseUiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseUiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Defaults before any setter runs: radius 0, scale 0, blur filter 0.1 and alpha 255, the fully
     * opaque end of the 0 to 255 range.
     */
    private int radius = 0;
    private float scale = 0f;
    private float blurMarkFilter = 0.1f;
    private int alpha = 255;

    public int getMRadius() {
        return radius;
    }

    public void setMRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public float getMScale() {
        return scale;
    }

    public void setMScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public float getMBlurMarkFilter() {
        return blurMarkFilter;
    }

    public void setMBlurMarkFilter(float blurMarkFilter) {
        this.blurMarkFilter = blurMarkFilter;
        invalidate();
    }

    public int getMAlpha() {
        return alpha;
    }

    public void setMAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public void setEndCallback(EndCallback endCallback) {

    }
    public EndCallback getEndCallback() {
        return null;
    }

    public interface EndCallback {

    }

}
