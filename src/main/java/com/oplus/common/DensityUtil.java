package com.oplus.common;

import android.content.Context;

/**
 * Pixel / dp conversion with the context's display density.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int convertPxToDp(Context context, float px) {
        // Rounds to the nearest value. At density 2.75, 100 px is 36.36, which gives 36 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
