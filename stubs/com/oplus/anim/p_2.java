// Stand-in for the vendor animation library's obfuscated class p_2, the drawable that draws an
// animation frame; a(p_2) is the redraw task that callers post to the view's queue.
package com.oplus.anim;

import android.graphics.drawable.Drawable;

public abstract class p_2 extends Drawable {
    public static void a(p_2 drawable) {
        drawable.invalidateSelf();
    }
}
