package com.oplus.ota.downloader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package queries used before offering features that depend on another app.
 */
public final class PackageUtil {

    private PackageUtil() {
    }

    /** Version code of the installed package, or -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        // A null argument gives -1, the same as a package that is not installed.
        if (context == null || packageName == null) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // The long holds versionCodeMajor in its upper 32 bits, and the cast keeps only the
            // lower 32. Major 1 with code 100 is 4294967396, which gives 100.
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
