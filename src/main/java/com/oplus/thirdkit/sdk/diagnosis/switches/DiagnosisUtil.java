/*
 * Static helpers that the diagnosis items use to find installed and launchable apps, read app
 * metadata, rank apps by recent launches, read and write settings tables, and call methods through
 * reflection. getPackageInfo is the common lookup. getAppTargetSdkVersion, getAppsSortByUsage and
 * loadLabel(Context, String) build on it and turn a missing package into 0, a skipped entry or an
 * empty string. The ranking returned by getAppsSortByUsage is the kind of order list that
 * sortListByOrderList and sortItemListByOrder take. The only shared state is the fixed list of
 * package prefixes that isSystemApp counts as built-in.
 */
package com.oplus.thirdkit.sdk.diagnosis.switches;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.UserInfo;
import android.net.Uri;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.thirdkit.sdk.R;
import com.oplus.thirdkit.sdk.diagnosis.switches.item.NotificationEnableDiagnosis;
import com.oplus.thirdkit.sdk.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class DiagnosisUtil {
    private static final String TAG = "DiagnosisUtil";

    /**
     * Package name prefixes that isSystemApp counts as built-in even without the system flag.
     * Matching is a plain startsWith test, and each entry ends in a dot, so it only matches whole
     * leading name segments.
     */
    private static final List<String> mIgnorePackList = new ArrayList<>(Arrays.asList(
            "com.coloros.",
            "com.oplus.",
            "com.heytap.",
            "com.oppo.",
            "com.nearme.",
            "com.oneplus.",
            "com.google.android.apps."
    ));

    /**
     * Appends each element's string form followed by a comma, so a trailing comma stays; e.g.
     * {"a", 1} gives "a,1,". Null or empty input gives "empty array".
     */
    private static String arrToString(Object[] objects) {
        StringBuilder append = new StringBuilder();
        if (objects != null && objects.length != 0) {
            for (Object obj : objects) {
                append.append(obj + ",");
            }
        } else {
            append.append("empty array");
        }
        return append.toString();
    }

    /**
     * Collects activities with action MAIN and category LAUNCHER for the calling user and each of
     * its profiles, so every ResolveInfo belongs to the profile it was queried for. When
     * UserManager is not available, it logs and returns an empty list.
     */
    public static List<ResolveInfo> getAllLauncherApps(Context context, PackageManager packageManager) {
        Intent queryIntentLauncherActivities = new Intent("android.intent.action.MAIN", (Uri) null);
        queryIntentLauncherActivities.addCategory("android.intent.category.LAUNCHER");
        ArrayList<ResolveInfo> arrayList = new ArrayList<>();
        UserManager userManager = (UserManager) context.getSystemService(UserManager.class);
        if (userManager != null) {
            for (UserInfo userInfo : userManager.getProfiles(UserHandle.myUserId())) {
                // Results from each profile are appended in profile order with no de-duplication,
                // so a package installed in two profiles appears twice.
                arrayList.addAll(packageManager.queryIntentActivitiesAsUser(queryIntentLauncherActivities, 0, userInfo.id));
            }
        } else {
            LogUtil.i(TAG, "Get UserManager failed.");
        }
        return arrayList;
    }

    /**
     * Returns the package's targetSdkVersion, or 0 when the package is not installed, has no
     * ApplicationInfo, or the lookup throws.
     */
    public static int getAppTargetSdkVersion(Context context, String pkg) {
        ApplicationInfo applicationInfo;
        try {
            PackageInfo pkgInfo = getPackageInfo(context, pkg);
            if (pkgInfo == null || (applicationInfo = pkgInfo.applicationInfo) == null) {
                return 0;
            }
            return applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            LogUtil.i(TAG, "getAppTargetSdkVersion error");
            return 0;
        }
    }

    /**
     * Ranks installed non-system packages by launch count, highest first, using usage stats for
     * the window from one day ago to now. Packages that getPackageInfo cannot find, or that
     * isSystemApp counts as system, are dropped.
     */
    public static List<String> getAppsSortByUsage(Context context) {
        List<String> appList = new ArrayList<>();
        UsageStatsManager uStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        Calendar instance = Calendar.getInstance();
        Long endTime = Long.valueOf(instance.getTimeInMillis());
        // Field 5 is Calendar.DATE, so this moves the start back one day; e.g. now at 10:00 gives
        // a window that starts at 10:00 the day before.
        instance.add(5, -1);
        List<UsageStats> usageStats = uStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_MONTHLY, Long.valueOf(instance.getTimeInMillis()), endTime);
        // Most launched apps first
        Collections.sort(usageStats, (a, b) -> b.getAppLaunchCount() - a.getAppLaunchCount());
        // Collections.sort is stable, so packages with equal launch counts keep the order that
        // queryUsageStats returned.
        for (UsageStats usageStat : usageStats) {
            PackageInfo packageInfo = getPackageInfo(context, usageStat.getPackageName());
            if (packageInfo != null && !isSystemApp(packageInfo.applicationInfo)) {
                appList.add(usageStat.getPackageName());
                LogUtil.d(TAG, usageStat.mPackageName + " launch count = " + usageStat.getAppLaunchCount());
            }
        }
        return appList;
    }

    /**
     * Gives the same descending order as the lambda in getAppsSortByUsage. For a with 3 launches
     * and b with 5 it returns 2, which sorts b first.
     */
    public static int compareAppLaunchCount(UsageStats a, UsageStats b) {
        return b.getAppLaunchCount() - a.getAppLaunchCount();
    }

    /**
     * Reads an int from the table chosen by type: 0 is System and 1 is Secure, both with -2 passed
     * as the user, and 2 is Global, which has no per-user form. Any other type, or a setting that
     * is not present, returns defValue.
     */
    public static int getIntFormSettingsProvider(Context context, String name, int defValue, int type) {
        if (type == 0) {
            return Settings.System.getIntForUser(context.getContentResolver(), name, defValue, -2);
        }
        if (type == 1) {
            return Settings.Secure.getIntForUser(context.getContentResolver(), name, defValue, -2);
        }
        if (type != 2) {
            return defValue;
        }
        return Settings.Global.getInt(context.getContentResolver(), name, defValue);
    }

    /**
     * Looks up the package with flags 4096 through the caller's PackageManager. An empty name or a
     * null context returns null without a lookup. A package that is not installed is logged and
     * also returns null, which callers read as not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg) || context == null) {
            return null;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 4096);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo has error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Resolves the package's uid in the calling user. Any lookup failure returns -10000 instead of
     * throwing.
     */
    public static int getUid(Context context, String packageName) {
        ApplicationInfo applicationInfoAsUser;
        PackageManager packageManager = context.getPackageManager();
        try {
            applicationInfoAsUser = packageManager.getApplicationInfoAsUser(packageName, 0, UserHandle.myUserId());
        } catch (Exception e) {
            return -10000;
        }
        return applicationInfoAsUser.uid;
    }

    /**
     * Only user id 999 counts. loadLabel(Context, ResolveInfo) checks this first and shows the
     * multi-app alias instead of the app label.
     */
    private static boolean isMultiAppUserId(int userId) {
        return userId == 999;
    }

    /**
     * True when the whole string is ASCII digits. The pattern allows zero digits, so "" counts as
     * numeric, while "12a" and "-1" do not.
     */
    public static boolean isNumeric(String str) {
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    /**
     * Returns true for null info, for the ApplicationInfo.FLAG_SYSTEM bit (1), or for a package
     * name that starts with any prefix in mIgnorePackList. Because null counts as system,
     * getAppsSortByUsage also drops entries whose info is missing.
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            LogUtil.i(TAG, "applicationInfo null");
            return true;
        }
        if ((applicationInfo.flags & 1) != 0) {
            LogUtil.d(TAG, applicationInfo.packageName + " isSystemApp: hava system flag");
            return true;
        }
        Iterator<String> it = mIgnorePackList.iterator();
        while (it.hasNext()) {
            if (applicationInfo.packageName.startsWith(it.next())) {
                LogUtil.d(TAG, applicationInfo.packageName + "isSystemApp: is oplus app");
                return true;
            }
        }
        return false;
    }

    /**
     * Any user other than the current foreground user counts here, so id 999 would pass too.
     * loadLabel(Context, ResolveInfo) tests isMultiAppUserId before this one.
     */
    private static boolean isWorkAppUserId(int userId) {
        return userId != ActivityManager.getCurrentUser();
    }

    /**
     * Returns the app label of an installed package. It returns "" when the package is not found
     * or when loading the label throws a RuntimeException.
     */
    public static String loadLabel(Context context, String pkg) {
        String appName;
        PackageInfo packageInfo = getPackageInfo(context, pkg);
        if (packageInfo == null) {
            return "";
        }
        try {
            appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (RuntimeException e) {
            LogUtil.i(TAG, "loadLabel error");
            appName = "";
        }
        return appName;
    }

    /**
     * Uses the same type codes and tables as getIntFormSettingsProvider. Any other type writes
     * nothing and reports nothing.
     */
    public static void putIntToSettingsProvider(Context context, String name, int value, int type) {
        if (type == 0) {
            Settings.System.putIntForUser(context.getContentResolver(), name, value, -2);
        } else if (type == 1) {
            Settings.Secure.putIntForUser(context.getContentResolver(), name, value, -2);
        } else if (type == 2) {
            Settings.Global.putInt(context.getContentResolver(), name, value);
        }
    }

    /**
     * String counterpart of putIntToSettingsProvider, with the same type codes and a silent no-op
     * for unknown types.
     */
    public static void putStrToSettingsProvider(Context context, String name, String value, int type) {
        if (type == 0) {
            Settings.System.putStringForUser(context.getContentResolver(), name, value, -2);
        } else if (type == 1) {
            Settings.Secure.putStringForUser(context.getContentResolver(), name, value, -2);
        } else if (type == 2) {
            Settings.Global.putString(context.getContentResolver(), name, value);
        }
    }

    /**
     * Reads the field objectName declared on the object's own class, private or not, because
     * getDeclaredField does not search superclasses. It then calls the public method methodName
     * with parameter types clazz on that field's value and casts the result to R. A null result
     * returns the fallback. Any exception is logged through reflectException and also returns the
     * fallback, such as a missing field or method, a null field value, or an error thrown by the
     * called method.
     */
    public static <R> R reflectCallChannelExt(Object object, String methodName, String objectName, R for_null_or_exception_return_value, Class<?>[] clazz, Object[] args) {
        try {
            Field declaredField = object.getClass().getDeclaredField(objectName);
            declaredField.setAccessible(true);
            Object objChannelExt = declaredField.get(object);
            Object invokeChannelExt = objChannelExt.getClass().getMethod(methodName, clazz).invoke(objChannelExt, args);
            if (invokeChannelExt != null) {
                return (R) invokeChannelExt;
            }
            return for_null_or_exception_return_value;
        } catch (Exception e) {
            reflectException(e.getMessage(), object, methodName, for_null_or_exception_return_value, clazz, args);
            return for_null_or_exception_return_value;
        }
    }

    /**
     * Logs the failure message together with every call argument, formatting both arrays with
     * arrToString.
     */
    private static <R> void reflectException(String msg, Object obj, String methodName, R for_null_or_exception_return_value, Class<?>[] clazz, Object[] args) {
        StringBuilder append = new StringBuilder().append("reflectCallException: ").append(msg).append("-->object=").append(obj).append(",method=").append(methodName).append(",forNullOrExceptionReturn=").append(for_null_or_exception_return_value).append(",clazz=").append(arrToString(clazz)).append(",args=");
        Log.d(TAG, append.append(arrToString(args)).toString());
    }

    /**
     * Ranks items the same way sortListByOrderList ranks names, keyed on each item's packageName.
     */
    public static void sortItemListByOrder(final List<NotificationEnableDiagnosis.Item> list, final List<String> sortList) {
        Collections.sort(list, (item, item2) -> {
            int indexOf = sortList.indexOf(item.packageName);
            int indexOf2 = sortList.indexOf(item2.packageName);
            int size = indexOf != -1 ? list.size() - indexOf : indexOf;
            if (indexOf2 != -1) {
                indexOf2 = list.size() - indexOf2;
            }
            return indexOf2 - size;
        });
    }

    /**
     * Sorts appList in place so that names found in sortList come first, in sortList order, and
     * names not found come last. Each name scores appList.size() minus its index in sortList, or
     * -1 if absent, and higher scores sort first. E.g. appList [b, a, c] with sortList [a, b]
     * scores a=3, b=2, c=-1 and becomes [a, b, c]. Names not found keep their relative order
     * because the sort is stable.
     */
    public static void sortListByOrderList(List<String> appList, List<String> sortList) {
        Collections.sort(appList, (s, s2) -> {
            int indexOf = sortList.indexOf(s);
            int indexOf2 = sortList.indexOf(s2);
            int size = indexOf != -1 ? appList.size() - indexOf : indexOf;
            if (indexOf2 != -1) {
                indexOf2 = appList.size() - indexOf2;
            }
            return indexOf2 - size;
        });
    }

    /**
     * Builds the display label for a launcher entry from the user id inside its uid. Id 999
     * returns the multi-app alias of the package. Any other user that is not in the foreground
     * returns the app label followed by the work_app_postfix string, and the foreground user gets
     * the plain label. A null context or PackageManager returns "".
     */
    public static String loadLabel(Context context, ResolveInfo resolveInfo) {
        if (context == null || context.getPackageManager() == null) {
            return "";
        }
        int userId = UserHandle.getUserId(resolveInfo.activityInfo.applicationInfo.uid);
        PackageManager packageManager = context.getPackageManager();
        String pkg = resolveInfo.activityInfo.applicationInfo.packageName;
        if (isMultiAppUserId(userId)) {
            return OplusMultiAppManager.getInstance().getMultiAppAlias(pkg);
        }
        return isWorkAppUserId(userId) ? resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString() + context.getResources().getString(R.string.work_app_postfix) : resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
    }
}
