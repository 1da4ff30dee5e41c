/*
 * Gathers helpers for the compatibility search: choosing when the next search runs, scheduling it,
 * reading an installed app's version code and parsing the stored search result.
 * getSearchDelayMillis produces a delay that setCompatibilitySearchAlarm can turn into an exact
 * alarm firing the search service intent. getIncompatibleApps reads the JSON that
 * CompatibilityQuery's listener saved under the same preference key.
 */
package compatibility;

import app.prefs.DefaultPrefStore;
import app.prefs.PrefManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.oplus.common.OtaCommonUtil;
import app.ota.core.ServerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ota.util.Logger;
public final class CompatibilityUtil {

    public static long getSearchDelayMillis() {
        int cycleHours = 24;
        // A stored cycle of zero or less falls back to 24 hours.
        int storedCycle = DefaultPrefStore.getInstance().getIntOrDefault(24, "compability_search_cycle");
        if (storedCycle > 0) {
            cycleHours = storedCycle;
        }
        // random offset within plus/minus half a cycle, in seconds
        long upperBound = cycleHours * 3600L / 2L;
        long lowerBound = upperBound * -1L;
        if (lowerBound > upperBound) {
            long swap = upperBound;
            upperBound = lowerBound;
            lowerBound = swap;
        }
        long diff = upperBound - lowerBound + 1L;
        Random random = new Random();
        long signRand = ((long) random.nextInt(Integer.MAX_VALUE) << 32) + random.nextInt();
        long periodAfterMod3;
        
        if (diff <= 0L) {
            // the range size overflowed, so combine two random parts
            long secondRand = ((long) random.nextInt(Integer.MAX_VALUE) << 32) + random.nextInt();
            long upperPart = signRand % (upperBound + 1L);
            long lowerPart = secondRand % (lowerBound - 1L) * -1L;
            periodAfterMod3 = (lowerBound == Long.MIN_VALUE ? secondRand | 0x8000000000000000L : lowerPart)
                    + (upperBound != Long.MAX_VALUE ? upperPart : signRand);
        } else {
            // With a 24-hour cycle, upperBound is 43200, lowerBound is -43200 and diff is 86401,
            // so the offset is signRand % 86401 - 43200.
            periodAfterMod3 = signRand % diff + lowerBound;
        }

        // The drawn offset is used only as the default when no offset is stored under this key.
        long storedOffset = DefaultPrefStore.getInstance().getLongOrDefault("compability_search_cycle_offset", periodAfterMod3);
        long cycleSeconds = cycleHours * 3600;
        // Offset 0 with a 24-hour cycle gives (0 + 86400 + 1) * 1000 = 86401000 ms; a non-positive
        // result falls back to the plain cycle length in milliseconds.
        long finalDelayMs = (storedOffset + cycleSeconds + 1L) * 1000L;
        return finalDelayMs <= 0L ? cycleSeconds * 1000L : finalDelayMs;
    }

    public static VersionInfo getAppVersionInfo(Context context, String packageName) {
        Logger.d("CompatibilityUtil", "getPackageInfo--pckName = " + packageName + "---filterVersionCodeMajor = true");
        VersionInfo versionInfoObj = null;
        try {
            // A lookup failure, such as a package that is not installed, is caught and leaves the
            // method returning null.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionInfoObj = new VersionInfo();
            String s = packageInfo.versionName;
            long longVersionCode = packageInfo.getLongVersionCode();
            // Only the low 32 bits of the long version code are kept, so 0x100000005 becomes "5".
            versionInfoObj.versionCode = String.valueOf(longVersionCode & 0xFFFFFFFFL);
            Logger.d("CompatibilityUtil", "getPackageInfo--versionName = " + packageInfo.versionName + "---versionCode = " + packageInfo.versionCode);
        } catch (Exception e) {
            Logger.d("CompatibilityUtil", "getPackageInfo" + e.getMessage());
        }
        return versionInfoObj;
    }

    public static ArrayList getIncompatibleApps() {
        String searchResult = DefaultPrefStore.getInstance().getStringOrDefault("compability_search_result_incompatible_app", "");
        ArrayList incompatibleApps = new ArrayList();
        try {
            // An empty or malformed stored string throws here, and the method returns an empty
            // list.
            JSONArray jSONArray = new JSONObject(searchResult).getJSONArray("compabilityPackageList");
            for (int i = 0; i < jSONArray.length(); i++) {
                try {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    StringBuilder builder = new StringBuilder();
                    Iterator it = CompatibilityKeys.resultKeys.iterator();
                    while (it.hasNext()) {
                        // Values of the three result keys are appended in list order, each
                        // followed by the separator text, so reason "r", package "p" and version
                        // "1" give r, separator, p, separator, 1, separator.
                        builder.append(jSONObject.getString((String) it.next()));
                        builder.append("%compabilitySharedprefSeparator%");
                    }
                    incompatibleApps.add(builder.toString());
                } catch (JSONException e) {
                    Logger.d("CompatibilityUtil", "json pkgListArray error" + e.getMessage());
                    // A bad element stops parsing and returns only the entries built before it.
                    return incompatibleApps;
                }
            }
        } catch (JSONException e2) {
            Logger.d("CompatibilityUtil", "parseCompatibilitySearchResponse error " + e2.getMessage());
        }
        return incompatibleApps;
    }

    public static void setCompatibilitySearchAlarm(Context context, long delayMillis) {
        // Scheduling happens only when OtaCommonUtil.isBigVersionUpdate is true, the context is
        // non-null, the stored dialog-disable flag is 0 and ServerConfig.compabilitySupport is
        // set.
        if (OtaCommonUtil.isBigVersionUpdate(context) && context != null && new PrefManager(context, 0).getIntOrDefault(0, "key_disable_compability_dialog") == 0 && ServerConfig.compabilitySupport) {
            Logger.d("CompatibilityUtil", "setCompatibilitySearchAlarm---triggerTime: " + delayMillis);
            Intent serviceIntent = new Intent("oplus.intent.action.OTA_COMPABILITY_SEARCH");
            serviceIntent.setPackage("com.oplus.ota");
            // A zero or negative delay starts the search service at once instead of setting an
            // alarm.
            if (delayMillis <= 0) {
                context.startService(serviceIntent);
            } else {
                long triggerTimeCreated = System.currentTimeMillis() + delayMillis;
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 335544320);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
                // Any alarm already set for this same pending intent is cancelled before the new
                // exact one is set.
                alarmManager.cancel(pendingIntent);
                alarmManager.setExact(1, triggerTimeCreated, pendingIntent);
                DefaultPrefStore instance = DefaultPrefStore.getInstance();
                // The absolute trigger time is saved in milliseconds since the epoch.
                instance.putLong2("compability_search_trigger_time", triggerTimeCreated);
            }
        } else {
            Logger.d("CompatibilityUtil", "no need setCompatibilitySearchAlarm!");
        }
    }

    public static final class VersionInfo {
        public String versionCode;
    }
}
