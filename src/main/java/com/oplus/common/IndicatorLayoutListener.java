package com.oplus.common;

import android.app.Activity;
import android.text.Layout;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.garberex.appcompat.progressbar.COUICompProgressIndicator;

/**
 * Once the loading text is laid out, moves the loading indicator so that its centre lines up with
 * the centre of the text's first line; the listener then removes itself.
 */
final class IndicatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final COUICompProgressIndicator indicator;
    private final Activity activity;
    private final TextView text;

    IndicatorLayoutListener(COUICompProgressIndicator indicator, Activity activity, TextView text) {
        this.indicator = indicator;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onGlobalLayout() {
        // Removed before any early return, so the alignment is attempted only once, even when it
        // is skipped.
        text.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (activity.isFinishing()) {
            return;
        }
        Layout layout = text.getLayout();
        // With no layout or no lines there is nothing to align to. The listener is already gone,
        // so there is no retry.
        if (layout == null || layout.getLineCount() == 0) {
            return;
        }
        float lineCenter = text.getY() + text.getPaddingTop()
                + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        float indicatorCenter = indicator.getY() + indicator.getHeight() / 2f;
        indicator.setTranslationY(indicator.getTranslationY() + lineCenter - indicatorCenter);
    }
}
