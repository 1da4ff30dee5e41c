/*
 * Copies the app bar's measured height into DescriptionActivity.topPadding and applies it as the
 * content container's top padding, with start, end and bottom padding set to 0.
 */
package com.oplus.otaui.activity;

import ota.util.Logger;
final class HeaderPaddingRunnable implements Runnable {
    final DescriptionActivity activity;

    HeaderPaddingRunnable(DescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        DescriptionActivity instance = this.activity;
        instance.topPadding = DescriptionActivity.getAppBarLayout(instance).getMeasuredHeight();
        // topPadding is stored even when the container is null; only the padding step is skipped
        // and a warning logged.
        if (DescriptionActivity.getContentContainer(this.activity) != null) {
            DescriptionActivity.getContentContainer(this.activity).setPaddingRelative(0, this.activity.topPadding, 0, 0);
        } else {
            Logger.w("DescriptionActivity", "frame null");
        }
    }
}
