// Stand-in for the vendor animation library's property keys (what addValueCallback changes).
package com.oplus.anim;

import android.graphics.ColorFilter;

public final class AnimationProperty {
    /** Key for the colour filter of the matched layers. */
    public static final ColorFilter COLOR_FILTER = new ColorFilter();

    private AnimationProperty() {
    }
}
