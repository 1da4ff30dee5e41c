// Stand-in for the vendor widget library's card-list helper: gives a list row the background of
// its place in a card group (1 first, 2 middle, 3 last, 4 only row) with rounded outer corners.
package com.garberex.appcompat.cardlist;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

public final class CardListHelper {
    public static final int HEAD = 1;
    public static final int TAIL = 3;
    public static final int FULL = 4;

    private CardListHelper() {
    }

    public static void setItemCardBackground(int position, View view) {
        if (view == null) {
            return;
        }
        float r = 16f * view.getResources().getDisplayMetrics().density;
        float top = position == HEAD || position == FULL ? r : 0f;
        float bottom = position == TAIL || position == FULL ? r : 0f;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(background);
    }
}
