/*
 * Paint whose setAlpha clamps its argument into 0 to 255 and whose setTextLocales ignores its
 * argument; the mode constructor also turns on anti-aliasing and installs a PorterDuff transfer
 * mode.
 */
package graphics2;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

public final class ClampedPaint extends Paint
{
    public ClampedPaint()
    {
        super();
    }

    public ClampedPaint(int flags)
    {
        super(flags);
    }

    public ClampedPaint(PorterDuff.Mode mode)
    {
        super(Paint.ANTI_ALIAS_FLAG);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int alpha)
    {
        // For example, -20 becomes 0 and 300 becomes 255.
        alpha = Math.max(0, alpha);
        alpha = Math.min(255, alpha);

        super.setAlpha(alpha);
    }

    @Override
    public void setTextLocales(LocaleList locales)
    {
        //
        // Text locales are ignored.
        //
        return;
    }
}
