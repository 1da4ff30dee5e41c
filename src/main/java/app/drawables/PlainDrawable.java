/*
 * Drawable that draws nothing and ignores alpha and color filter changes.
 */
package app.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PlainDrawable extends BaseDrawable {
    @Override
    public void draw(@NonNull Canvas canvas) {}

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        // Zero is PixelFormat.UNKNOWN in the Android constants.
        return 0;
    }
}
