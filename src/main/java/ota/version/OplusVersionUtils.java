/*
 * Exposes one flag, computed once when the class initializes, that tells whether the running OS
 * version is at or above a threshold version. Both numbers are read by reflection from a platform
 * build class: the value returned by its static version method is compared with a static threshold
 * field.
 */
package ota.version;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class OplusVersionUtils {
    public static final boolean isOs11_3OrAbove;

    static {
        boolean result;
        // OplusBuild is looked up by reflection; any failure counts as an older OS
        try {
            Class<?> mClass = Class.forName("com.oplus.os.OplusBuild");
            Field mOplus_os_11_3 = mClass.getField("OplusOS_11_3");
            int os113Version = (Integer) mOplus_os_11_3.get(null);
            Method mGetOplusOSVERSION = mClass.getMethod("getOplusOSVERSION");
            int nowVersion = (Integer) mGetOplusOSVERSION.invoke(null);
            // Equal values count as at or above the threshold.
            result = nowVersion >= os113Version;
        } catch (Exception e) {
            Log.w("OplusVersionUtils", "isOsVersion_11_3: "+e.toString());
            result = false;
        }
        isOs11_3OrAbove = result;
    }
}
