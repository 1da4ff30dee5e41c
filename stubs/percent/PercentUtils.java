// Stand-in for the vendor widget library's percent-width helper (responsive grid, not served by a
// registry): the screen is split into 4, 8 or 12 columns by its width, and a layout spanning
// `grid` columns gets that share of the window width.
package percent;

import android.content.Context;
import android.util.DisplayMetrics;

public final class PercentUtils {
    public static final int SCREEN_SMALL = 0;
    public static final int SCREEN_MEDIUM = 1;
    public static final int SCREEN_LARGE = 2;
    private static final int[] COLUMNS = {4, 8, 12};

    private PercentUtils() {
    }

    /** Small below 600dp of width, medium below 840dp, large from there. */
    public static int getScreenType(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        if (widthDp < 600f) {
            return SCREEN_SMALL;
        }
        return widthDp < 840f ? SCREEN_MEDIUM : SCREEN_LARGE;
    }

    /**
     * Width in pixels of grid columns out of the screen type's column count. specialFlag 1 lets
     * the layout take the whole window width on small screens.
     */
    public static float getPercentWidth(int windowWidth, int grid, int screenType, int specialFlag, Context context) {
        int type = Math.max(SCREEN_SMALL, Math.min(SCREEN_LARGE, screenType));
        int columns = COLUMNS[type];
        if (specialFlag == 1 && type == SCREEN_SMALL) {
            return windowWidth;
        }
        int span = Math.max(1, Math.min(grid, columns));
        return windowWidth * span / (float) columns;
    }
}
