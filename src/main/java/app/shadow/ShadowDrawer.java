/*
 * Paints soft shadows on a canvas under a caller-supplied matrix: drawCorner fills a pie-shaped
 * arc with a radial gradient, and drawEdge fills a rectangle with a vertical linear gradient.
 * Three shades of one base color, set by setBaseColor, feed both gradients. The color and position
 * arrays are static and are refilled on each draw call, so every instance shares them. Both draw
 * methods change the RectF passed in.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public final class ShadowDrawer {
    private static final int[] LINEAR_COLORS;
    private static final float[] LINEAR_POSITIONS;
    private static final int[] RADIAL_COLORS;
    private static final float[] RADIAL_POSITIONS;
    private final Paint cornerPaint;
    private int darkColor;
    private final Paint edgePaint;
    private final Paint paint;
    private final Path path;
    private Paint pathPaint;
    private int lightColor;
    private int mediumColor;

    public ShadowDrawer() {
        Path path = new Path();
        this.path = path;
        this.pathPaint = new Paint();
        // paint must exist before setBaseColor runs, because setBaseColor sets its color.
        this.paint = new Paint();
        setBaseColor(-16777216);
        this.pathPaint.setColor(0);
        Paint paint = new Paint(4);
        paint.setStyle(Paint.Style.FILL);
        this.cornerPaint = paint;
        this.edgePaint = new Paint(paint);
    }

    public final void drawCorner(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize, float startAngle, float sweepAngle) {
        // A negative sweep draws the shadow without cutting out the inner arc
        boolean negativeSweep = sweepAngle < 0.0f;
        Path path = this.path;
        int[] colors = RADIAL_COLORS;
        if (negativeSweep) {
            colors[0] = 0;
            colors[1] = this.lightColor;
            colors[2] = this.mediumColor;
            colors[3] = this.darkColor;
        } else {
            // For a non-negative sweep, the wedge of the original rect is recorded as the area to
            // exclude. rectF then grows outward by shadowSize on every side, so the ring is
            // darkest next to the wedge and fades outward.
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            float inset = -shadowSize;
            rectF.inset(inset, inset);
            colors[0] = 0;
            colors[1] = this.darkColor;
            colors[2] = this.mediumColor;
            colors[3] = this.lightColor;
        }
        float radius = rectF.width() / 2.0f;
        // RadialGradient needs a positive radius, so a zero or negative width draws nothing.
        if (radius <= 0.0f) {
            return;
        }
        // Example: a 20-wide rect with shadowSize 10 grows to 40 wide, giving radius 20,
        // startRatio 0.5 and positions {0, 0.5, 0.75, 1}. Dark, medium and light then span the
        // outer half of the radius.
        float startRatio = 1.0f - (shadowSize / radius);
        float[] positions = RADIAL_POSITIONS;
        positions[1] = startRatio;
        positions[2] = ((1.0f - startRatio) / 2.0f) + startRatio;
        RadialGradient radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(), radius, colors, positions, Shader.TileMode.CLAMP);
        Paint paint = this.cornerPaint;
        paint.setShader(radialGradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.scale(1.0f, rectF.height() / rectF.width());
        if (!negativeSweep) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.pathPaint);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
        canvas.restore();
    }

    public final void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize) {
        // Moves the top up by shadowSize and leaves the bottom in place: with top 0, bottom 10 and
        // shadowSize 4, the bottom becomes 14, then top -4 and bottom 10.
        rectF.bottom += shadowSize;
        rectF.offset(0.0f, -shadowSize);
        int[] colors = LINEAR_COLORS;
        colors[0] = this.lightColor;
        colors[1] = this.mediumColor;
        colors[2] = this.darkColor;
        Paint paint = this.edgePaint;
        LinearGradient linearGradient = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, colors, LINEAR_POSITIONS, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }

    public final Paint getPaint() {
        return this.paint;
    }

    public final void setBaseColor(int color) {
        // Alphas out of 255 are 68, 20 and 0, so the light end is fully transparent whatever the
        // base color.
        this.darkColor = ColorUtils.setAlphaComponent(color, 68);
        this.mediumColor = ColorUtils.setAlphaComponent(color, 20);
        this.lightColor = ColorUtils.setAlphaComponent(color, 0);
        this.paint.setColor(this.darkColor);
    }

    static {
        RADIAL_COLORS = new int[4];
        RADIAL_POSITIONS = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
        LINEAR_COLORS = new int[3];
        LINEAR_POSITIONS = new float[]{0.0f, 0.5f, 1.0f};
    }
}
