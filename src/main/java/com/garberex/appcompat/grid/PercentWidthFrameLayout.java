/*
 * A FrameLayout that, when percent indent is enabled, either sizes itself or pads its children
 * from a grid resource and the visible window width, before normal measuring. The grid count comes
 * from the integer resource whose id is read from the attributes. PercentUtils turns the window
 * width, grid, screen type and specialFlag into a content width. In percentMode 1 that width
 * becomes an exact width spec, optionally capped by the parent's size. In other modes the leftover
 * space is split into equal left and right padding on every child. When no grid applies, mode 0
 * puts this layout's own start and end padding, captured at construction, onto each child.
 */
package com.garberex.appcompat.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import percent.PercentUtils;

import com.support.appcompat.R;

public class PercentWidthFrameLayout extends FrameLayout {
    private boolean percentIndentEnabled = true;
    /**
     * Holds a resource id of an integer, not the grid count itself; 0 means no grid, which sends
     * measuring to the fallback branch.
     */
    public int gridNumber;
    public int percentMode = 0;
    /**
     * This view's own padding, captured once in the constructor and used as the children's padding
     * when the grid calculation does not apply.
     */
    private int paddingEnd;
    private int paddingStart;

    private int specialFlag;
    /**
     * When true in mode 1, the computed width never exceeds a definite parent width.
     */
    private boolean underParent = false;
    /**
     * Lets a computed padding of exactly 0 still be applied, which clears any padding left over
     * from an earlier pass.
     */
    private boolean resetPadding = false;

    public PercentWidthFrameLayout(Context context) {
        this(context, null);
    }

    public PercentWidthFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentWidthFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getContext() != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.PercentWidthFrameLayout);
            gridNumber = a.getResourceId(R.styleable.PercentWidthFrameLayout_gridNumber, 0);
            specialFlag = a.getInteger(R.styleable.PercentWidthFrameLayout_specialFlag, 0);
            percentIndentEnabled = a.getBoolean(R.styleable.PercentWidthFrameLayout_percentIndentEnabled, true);
            percentMode = a.getInt(R.styleable.PercentWidthFrameLayout_percentMode, 0);
            underParent = a.getBoolean(R.styleable.PercentWidthFrameLayout_underParent, false);
            resetPadding = a.getBoolean(R.styleable.PercentWidthFrameLayout_resetPadding, false);
            paddingStart = getPaddingStart();
            paddingEnd = getPaddingEnd();
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (percentIndentEnabled) {
            int grid;
            Rect rect = new Rect();
            // The visible window frame, not the parent's spec, is the base width for the grid
            // calculation.
            getWindowVisibleDisplayFrame(rect);
            if (gridNumber != 0) {
                grid = getResources().getInteger(gridNumber);
            } else {
                grid = 0;
            }
            // The grid path runs only if a grid is set, the frame width is known, and the offered
            // width is no wider than the visible frame.
            if (grid > 0 && rect.width() > 0 && MeasureSpec.getSize(widthMeasureSpec) <= rect.width()) {
                if (percentMode == 1) {
                    int width = (int) PercentUtils.getPercentWidth(rect.width(), grid,
                            PercentUtils.getScreenType(getContext()), specialFlag, getContext());

                    if (underParent){
                        int currentModeWidth = MeasureSpec.getMode(widthMeasureSpec);
                        int currentWidth = MeasureSpec.getSize(widthMeasureSpec);

                        if (currentWidth > 0
                                && (currentModeWidth == MeasureSpec.EXACTLY
                                || currentModeWidth == MeasureSpec.AT_MOST)) {
                            // Example: a computed width of 800 with a parent spec of AT_MOST 600
                            // becomes 600. UNSPECIFIED specs and a size of 0 leave it at 800.
                            width = Math.min(width, currentWidth);
                        }
                    }
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                } else {
                    // Example: a frame of 1080 and a percent width of 900 give a padding of 90 on
                    // each side.
                    int padding = (rect.width() -
                            ((int) PercentUtils.getPercentWidth(rect.width(),
                                    grid, PercentUtils.getScreenType(getContext()), specialFlag, getContext())))
                            / 2;
                    // Negative padding, when the percent width is wider than the frame, is never
                    // applied.
                    if (padding > 0 || (padding == 0 && resetPadding)) {
                        for (int index = 0; index < getChildCount(); index++) {
                            // Sets left and right directly, so the same value lands on both sides
                            // regardless of layout direction.
                            getChildAt(index).setPadding(padding,
                                    getChildAt(index).getPaddingTop(),
                                    padding,
                                    getChildAt(index).getPaddingBottom());
                        }
                    }
                }

            } else {
                // Modes other than 0 leave the children's padding as it was on this path.
                if (percentMode == 0) {
                    for (int index = 0; index < getChildCount(); index++) {
                        getChildAt(index).setPadding(paddingStart,
                                getChildAt(index).getPaddingTop(),
                                paddingEnd,
                                getChildAt(index).getPaddingBottom());
                    }
                }
            }
        }
        // Runs with either the replaced exact width spec or the original one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPercentIndentEnabled(boolean percentIndentEnabled) {
        // Requests a layout so the new flag takes effect on the next measure.
        this.percentIndentEnabled = percentIndentEnabled;
        requestLayout();
    }
}
