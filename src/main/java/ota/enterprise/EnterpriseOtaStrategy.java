/*
 * Schedules the next enterprise update check as a one-shot job. The day is divided into trigger
 * times that start at a stored offset and repeat every stored number of seconds. The delay from
 * now to the first trigger at or after the current time of day becomes the job's minimum latency.
 * Both values are read from EnterprisePrefs and repaired when out of range. canRetry reads a
 * stored retry count.
 */
package ota.enterprise;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import app.prefs.SharedPrefsStore;

import com.oplus.ota.enterprise.EnterpriseJobService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;

import ota.util.Logger;
public final class EnterpriseOtaStrategy {
    private static final String TAG = "EnterpriseOTAStrategy";

    /**
     * Example: round 24000, offset 1000 gives triggers 1000, 25000, 49000, 73000 and 87400
     * (tomorrow's 1000). At 50000 seconds into the day the next trigger is 73000, so the delay is
     * 23000000 ms.
     */
    public static void scheduleCheckCycleJob(Context context) {
        long diTriggerTime = -1;
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(11);
        int currentMinute = calendar.get(12);
        int currentSecond = calendar.get(13);
        // Seconds since midnight, from 0 up to 86399 (23*3600+59*60+59).
        int currentTime = (currentHour * 3600) + (currentMinute * 60) + currentSecond;
        Logger.d(TAG, "hour: " + currentHour + ", minute: " + currentMinute + ", second: " + currentSecond + ", currentTime: " + currentTime);
        SharedPrefsStore sharedPreferences = new EnterprisePrefs(context);
        int checkCycleRound = sharedPreferences.getIntOrDefault(24000, "check_cycle_round");
        int checkCycleOffset = sharedPreferences.getIntOrDefault(-1, "check_cycle_offset");
        // An offset outside 0..86399, including the -1 default for a missing key, is replaced by a
        // random value in 0..23999. That value is saved and the strategy-version key is dropped.
        if (checkCycleOffset >= 86400 || checkCycleOffset < 0) {
            checkCycleOffset = new Random().nextInt(24000);
            sharedPreferences.putInt(checkCycleOffset, "check_cycle_offset");
            sharedPreferences.removeKey("check_cycle_stregy_version");
        }
        // A non-positive round would make the loop below never advance; it is reset to 24000.
        if (checkCycleRound <= 0) {
            sharedPreferences.removeKey("check_cycle_stregy_version");
            checkCycleRound = 24000;
        }
        Logger.d(TAG, "checkCycleRound: " + checkCycleRound + ", checkCycleOffset: " + checkCycleOffset);
        ArrayList<Integer> triggerTimeList = new ArrayList<>();
        int cycle = checkCycleOffset;
        // The cycle >= 0 test also stops the loop if adding a very large round overflows int into
        // a negative value.
        while (cycle < 86400 && cycle >= 0) {
            triggerTimeList.add(Integer.valueOf(cycle));
            cycle += checkCycleRound;
        }
        // Tomorrow's first trigger is at least 86400, above any currentTime, so the search below
        // always finds a time.
        triggerTimeList.add(Integer.valueOf(checkCycleOffset + 86400));
        Iterator<Integer> iterator = triggerTimeList.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            int time = iterator.next().intValue();
            // Uses <= so a trigger equal to the current second gives a delay of 0.
            if (currentTime <= time) {
                diTriggerTime = ((long) (time - currentTime)) * 1000;
                break;
            }
        }
        Logger.d(TAG, "diTriggerTime: " + diTriggerTime);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        // Any pending job with this ID is cancelled first, so only one check job is pending at a
        // time.
        jobScheduler.cancel(20200628);
        if (diTriggerTime >= 0) {
            JobInfo.Builder builder = new JobInfo.Builder(20200628, new ComponentName(context.getPackageName(), EnterpriseJobService.class.getName()));
            builder.setMinimumLatency(diTriggerTime);
            builder.setRequiredNetworkType(1);
            JobInfo job = builder.build();
            jobScheduler.schedule(job);
            Logger.d(TAG, "set job : id is " + job.getId());
        }
    }

    /**
     * True while the stored retry count is below 3; a missing key counts as 0. Nothing here
     * increments the count.
     */
    public static boolean canRetry(Context context) {
        int times = new EnterprisePrefs(context).getIntOrDefault(0, "ab_update_retry_times");
        Logger.d(TAG, "canRetry :" + times + "/3");
        return times < 3;
    }
}
