/*
 * Sets ignoreHomeMenuKey to 1 on a window's layout params through OplusTypeCastingHelper's cast to
 * OplusBaseLayoutParams; a null cast result leaves the params unchanged, and any exception is
 * logged, not thrown.
 */
package app.ota.core;

import android.view.OplusBaseLayoutParams;
import android.view.WindowManager;

import com.oplus.util.OplusTypeCastingHelper;

import ota.util.Logger;
public final class WindowManagerHelper
{
    public static void hideHomeMenuKey(WindowManager.LayoutParams params)
    {
        try
        {
            OplusBaseLayoutParams oplusBaseLayoutParams = (OplusBaseLayoutParams) OplusTypeCastingHelper.typeCasting(OplusBaseLayoutParams.class, params);
            if (oplusBaseLayoutParams != null)
            {
                oplusBaseLayoutParams.ignoreHomeMenuKey = 1;
            }
        }
        catch (Exception ex)
        {
            Logger.error("WindowManagerNative", ex.toString());
        }
    }
}
