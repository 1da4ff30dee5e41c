package ziputil;

import android.os.Build;

import dalvik.system.ZipPathValidator;

/**
 * Called before an update package is opened as a zip. From Android 14 the platform checks every
 * entry name of a zip it opens and throws for some names; update packages are read as they are, so
 * that check is switched off here.
 */
public final class ZipPreparer {
    private ZipPreparer() {
    }

    public static void prepare() {
        // 34 is Android 14.
        if (Build.VERSION.SDK_INT >= 34) {
            // Throwable rather than Exception, so a missing class or method (an Error) is absorbed
            // too.
            try {
                ZipPathValidator.clearCallback();
            } catch (Throwable t) {
                // not present on this platform build; nothing to switch off
            }
        }
    }
}
