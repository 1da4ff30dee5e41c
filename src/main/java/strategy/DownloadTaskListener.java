package strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.prefs.PersistentPrefStore;
import ota.strategy.OtaStrategy;
import ota.util.Logger;

/**
 * Keeps the questionnaire reminder alarm: set (and remembered) for a given time, set again after a
 * reboot, and re-checked when the questionnaire settings of the server config change.
 */
public final class DownloadTaskListener {
    private static final String TAG = "QuestionnaireAlarm";
    private static final String KEY_EXPECT_TIME = "expect_show_questionnaire_time";

    private DownloadTaskListener() {
    }

    public static void setQuestionnaireAlarm(Context context, long triggerTime) {
        // The time is stored before the alarm is set, so onBootCompleted can set it again after a
        // reboot.
        PersistentPrefStore.getInstance().putLong2(KEY_EXPECT_TIME, triggerTime);
        OtaStrategy.scheduleQuestionnaireAlarm(context, triggerTime);
    }

    /** Alarms do not survive a reboot: a reminder still pending is set again. */
    public static void onBootCompleted(Context context) {
        long expectTime = PersistentPrefStore.getInstance().getLongOrDefault(KEY_EXPECT_TIME, -1L);
        // -1 (nothing stored) and 0 both mean no reminder is pending.
        if (expectTime > 0) {
            Logger.d(TAG, "restore questionnaire alarm at " + expectTime);
            // A time already past is moved to now, so the reminder is due at once instead of lost.
            // An expected time one hour before boot becomes the boot time.
            OtaStrategy.scheduleQuestionnaireAlarm(context, Math.max(expectTime, System.currentTimeMillis()));
        }
    }

    /** New questionnaire settings arrived: the update service checks whether it is enabled. */
    public static void onQuestionnaireConfigUpdated(Context context) {
        Intent intent = new Intent("oplus.intent.action.OTA_CHECK_QUESTIONNAIRE_ENABLED");
        // The explicit component means only the update service receives the check request.
        intent.setComponent(new ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService"));
        context.startService(intent);
    }
}
