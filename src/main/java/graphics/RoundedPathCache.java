/*
 * Keeps one Path, created lazily through a holder class, and fills it with p_2.roundRectPath for a
 * Rect or RectF, returning that same shared instance.
 */
package graphics;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import kotlin.reflect.p_2;

public final class RoundedPathCache {

    private Path path;

    private static final class InstanceHolder {

        static final RoundedPathCache INSTANCE = new RoundedPathCache();
    }

    RoundedPathCache() {
        this.path = new Path();
    }

    public static RoundedPathCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Copies the integer Rect into a RectF first; as with the RectF variant, each call overwrites
     * the Path returned by the previous call.
     */
    public final Path getRoundRectPathFromRect(Rect rect, float radius) {
        RectF rectF = new RectF(rect);
        Path path = this.path;
        p_2.roundRectPath(path, rectF, radius);
        return path;
    }

    public final Path getRoundRectPathFromRectF(RectF rectF, float radius) {
        Path path = this.path;
        p_2.roundRectPath(path, rectF, radius);
        return path;
    }
}
