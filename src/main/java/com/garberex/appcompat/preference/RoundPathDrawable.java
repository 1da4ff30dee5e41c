/*
 * Fills its bounds with a rounded rectangle of a fixed radius and color. It takes the path from
 * RoundedPathCache on each draw so the shape follows the current bounds.
 */
package com.garberex.appcompat.preference;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import graphics.RoundedPathCache;

public final class RoundPathDrawable extends drawable.BaseDrawable
{
    private float radius;
    private Paint paint;
    private Path path;

    @Override
    public final void draw(Canvas canvas)
    {
        path.reset();
        Rect bounds = getBounds();
        path = RoundedPathCache.getInstance().getRoundRectPathFromRect(bounds, radius);
        canvas.drawPath(path, paint);
    }

    public RoundPathDrawable(float radius, int color)
    {
        this.radius = radius;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the curved corners.
        paint = new Paint(1);
        path = new Path();
        paint.setColor(color);
    }
}
