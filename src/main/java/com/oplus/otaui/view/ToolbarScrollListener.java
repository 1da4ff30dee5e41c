/*
 * Scroll listener that ignores the offsets and, on every scroll change, calls
 * SecondToolbarBehavior.updateOnScroll with the behavior it was built with.
 */
package com.oplus.otaui.view;

import android.view.View;

final class ToolbarScrollListener implements View.OnScrollChangeListener {
    final SecondToolbarBehavior toolbarBehavior;

    ToolbarScrollListener(SecondToolbarBehavior toolbarBehavior) {
        this.toolbarBehavior = toolbarBehavior;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        SecondToolbarBehavior.updateOnScroll(toolbarBehavior);
    }
}
