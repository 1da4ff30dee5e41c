/*
 * Ranks installed apps by recent usage. getAppSortByUsage queries usage statistics covering the
 * last day, sorts them with compareByUsage and returns their package names in that order.
 */
package com.oplus.thirdkit.sdk.util;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Sorts in descending order of launch count, and by most recent use when counts tie. For a
     * with 5 launches and b with 3, appLaunchCount = 3 - 5 = -2, so the result is -1 and a comes
     * first.
     */
    public static int compareByUsage(UsageStats usageStats, UsageStats usageStats2) {
        int appLaunchCount = usageStats2.getAppLaunchCount() - usageStats.getAppLaunchCount();
        long lastTimeUsed = usageStats2.getLastTimeUsed() - usageStats.getLastTimeUsed();
        if (appLaunchCount > 0 || (appLaunchCount == 0 && lastTimeUsed > 0)) {
            return 1;
        }
        // Returns 0 only when both launch count and last use time are equal; any other case where
        // the first argument is not behind returns -1.
        return (appLaunchCount == 0 && lastTimeUsed == 0) ? 0 : -1;
    }

    public static ArrayList<String> getAppSortByUsage(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        // "usagestats" is the Context.USAGE_STATS_SERVICE name.
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        Calendar instance = Calendar.getInstance();
        long timeInMillis = instance.getTimeInMillis();
        // Field 5 is Calendar.DATE, so the window starts one day before now.
        instance.add(5, -1);
        // Interval 2 is UsageStatsManager.INTERVAL_MONTHLY, so the results are monthly buckets
        // that overlap the last day. Without usage access this list comes back empty and so does
        // the result.
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(2, instance.getTimeInMillis(), timeInMillis);
        queryUsageStats.sort(Utils::compareByUsage);
        // A package appearing in more than one bucket is added once per bucket, because no
        // deduplication is done.
        for (UsageStats usageStats : queryUsageStats) {
            arrayList.add(usageStats.getPackageName());
            LogUtil.d(TAG, usageStats.getPackageName() + " launch count = " + usageStats.getAppLaunchCount());
        }
        return arrayList;
    }
}
