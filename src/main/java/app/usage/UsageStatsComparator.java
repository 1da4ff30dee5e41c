/*
 * Orders UsageStats objects by delegating to DiagnosisUtil.compareAppLaunchCount; casts fail for
 * any other type.
 */
package app.usage;

import android.app.usage.UsageStats;

import com.oplus.thirdkit.sdk.diagnosis.switches.DiagnosisUtil;

import java.util.Comparator;

public final class UsageStatsComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return DiagnosisUtil.compareAppLaunchCount((UsageStats) obj, (UsageStats) obj2);
    }
}
