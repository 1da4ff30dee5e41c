// Stand-in for the vendor widget library's device helper (not served by a registry): tells a
// phone from a tablet by the smallest screen width.
package device;

import android.content.Context;

public final class DeviceUtils {
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_TABLET = 1;

    private DeviceUtils() {
    }

    /** TYPE_TABLET from a smallest width of 600dp, TYPE_PHONE below. */
    public static int getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? TYPE_TABLET : TYPE_PHONE;
    }
}
