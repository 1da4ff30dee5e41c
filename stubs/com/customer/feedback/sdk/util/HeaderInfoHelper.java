// Stand-in for the feedback SDK's HeaderInfoHelper (feedback SDK, not served by a registry): the
// request headers the feedback server expects, taken from the device and app.
package com.customer.feedback.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HeaderInfoHelper {

    private HeaderInfoHelper() {
    }

    public static Map<String, String> getHeader(Context context, boolean withLanguage) {
        Map<String, String> map = new HashMap<>();
        map.put("FB-MODEL", Build.MODEL == null ? "" : Build.MODEL);
        map.put("FB-OS-VERSION", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        map.put("FB-PACKAGE", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("FB-VERSION", String.valueOf(info.versionName));
        } catch (Exception e) {
            map.put("FB-VERSION", "");
        }
        if (withLanguage) {
            Locale locale = Locale.getDefault();
            map.put("FB-LANGUAGE", locale.toLanguageTag());
        }
        return map;
    }
}
