// Stand-in for the push SDK's com.heytap.mcssdk.utils.Utils (push SDK, not served by a registry):
// package checks on the system push service.
package com.heytap.mcssdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class Utils {

    private Utils() {
    }

    public static boolean isExistPackage(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the package declares the meta-data key with the value true. */
    public static boolean isSupportPush(Context context, String packageName, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(metaKey, false);
        } catch (Exception e) {
            return false;
        }
    }
}
