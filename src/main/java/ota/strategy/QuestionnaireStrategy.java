/*
 * Schedules a one-shot exact RTC alarm that broadcasts the new-user questionnaire action. It works
 * from values in PersistentPrefStore (feature flag, link, market date, duration limits, pending
 * alarm time and delay count) and from an active time kept in Settings.System. saveActiveTimeAsync
 * records that active time once, from network time. updateNewUserAlarm derives the alarm from it,
 * or cancels the alarm when the feature is off, and delayAlarm reschedules it.
 * checkQuestionnaireAlarm re-registers a pending alarm, or notifies for one whose time has passed.
 * updateNewUserAlarm and delayAlarm check each time against the window that isAlarmTimeValid
 * derives from the market date.
 */
package ota.strategy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import app.ota.core.NotificationHelper;
import app.ota.core.ServerConfig;
import app.prefs.PersistentPrefStore;
import com.oplus.common.OtaCommonUtil;
import ota.util.Logger;

public final class QuestionnaireStrategy {
    private static final String TAG = "QuestionnaireStrategy";

    public static void checkQuestionnaireAlarm(Context context) {
        if (context == null) {
            return;
        }

        // A stored time of 0 means no alarm is pending. The key is written only by setNewUserAlarm
        // and is removed once the alarm has passed or been cancelled.
        long questionnaireAlarmTime = PersistentPrefStore.getInstance()
            .getLongOrDefault("key_questionnaire_alarm_time", 0L);
        if (questionnaireAlarmTime == 0) {
            Logger.debugWithTag(TAG, "there is no questionnaire alarm before, return");
            return;
        }

        boolean isQuestionnaireEnabled = PersistentPrefStore.getInstance()
            .getBooleanOrDefault("key_questionnaire_feature_enabled", false);
        if (!isQuestionnaireEnabled) {
            Logger.debugWithTag(TAG, "questionnaire disabled, return");
            return;
        }

        long currentTime = System.currentTimeMillis();
        // For a past-due alarm, the notification is shown only if the current time still lies in
        // the valid window. The stored time and delay count are cleared in both cases, so the same
        // alarm is not handled twice.
        if (currentTime > questionnaireAlarmTime) { // have already timeout, should send notification now
            Logger.debugWithTag(TAG, "questionnaire alarm have timeout");
            if (isAlarmTimeValid(currentTime)) {
                Logger.debugWithTag(TAG, "currentTime meet questionnaire condition, notify directly");
                NotificationHelper.getInstance(context).notifyNewUserQuestionnaire();
            }
            PersistentPrefStore.getInstance().removeKey("key_questionnaire_alarm_time");
            PersistentPrefStore.getInstance().removeKey("key_questionnaire_alarm_delay_count");
        } else { // should restore the questionnaire alarm
            Logger.debugWithTag(TAG, "questionnaire alarm have not come, restore");
            // The alarm is still ahead, so it is registered again with AlarmManager.
            // setNewUserAlarm also resets the delay count to 0.
            setNewUserAlarm(context, questionnaireAlarmTime);
        }
    }

    public static void saveActiveTimeAsync(final Context context) {
        // context must be non-null here. A nonzero active time already in Settings.System skips
        // the thread, so the value is written at most once per successful fetch.
        long activeTime = Settings.System.getLong(context.getContentResolver(),
            "key_questionnaire_active_time", 0L);
        if (activeTime == 0) {
            new Thread() {
                @Override
                public void run() {
                    // The network call runs off the calling thread. A result of 0 counts as
                    // failure and leaves the setting unset, so a later call tries again.
                    long netTime = OtaCommonUtil.getNetTime(ServerConfig.componentUpdateUrl);
                    if (netTime != 0) {
                        Logger.debugWithTag(TAG, "save questionnaire active time:" + netTime);
                        Settings.System.putLong(context.getContentResolver(),
                            "key_questionnaire_active_time", netTime);
                    }
                }
            }.start();
        }
    }

    private static boolean isAlarmTimeValid(long alarmTime) {
        String marketDateStr = PersistentPrefStore.getInstance().readValue(
            "key_questionnaire_market_date", "");
        long marketTime = OtaCommonUtil.parseTimeToMillis(marketDateStr);
        int marketTimeLimit = PersistentPrefStore.getInstance().getIntOrDefault(14,
            "key_questionnaire_market_duration_limit");
        int activeTimeLimit = PersistentPrefStore.getInstance().getIntOrDefault(7,
            "key_questionnaire_active_duration_limit");

        // The window runs from activeTimeLimit days to activeTimeLimit + marketTimeLimit days
        // after the market time, bounds inclusive. With limits 7 and 14 and a market time M, it is
        // [M + 604800000, M + 1814400000] ms. Each limit is multiplied by a long constant, so the
        // products do not overflow int.
        long alarmMinTime = marketTime + activeTimeLimit * 86400000L;
        long alarmMaxTime = marketTime + activeTimeLimit * 86400000L + marketTimeLimit * 86400000L;

        Logger.debugWithTag(TAG, "user meet questionnaire conditions" + ", alarmTime:"
            + alarmTime + ", alarmMinTime:" + alarmMinTime + ", alarmMaxTime:" + alarmMaxTime);
        if (alarmTime < alarmMinTime || alarmTime > alarmMaxTime) {
            Logger.errorWithTag(TAG, "the alarmTime is illegal, return");
            return false;
        }
        return true;
    }

    // success return true, else return false
    private static boolean setNewUserAlarm(Context context, long alarmTime) {
        if (context == null) {
            return false;
        }

        // The action, package, request code 0 and flags match those in updateNewUserAlarm. As a
        // result, the PendingIntent built there matches this one and its cancel removes this
        // alarm.
        Intent i = new Intent("oplus.intent.action.NEW_USER_QUESTIONNAIRE_NOTIFY");
        i.setPackage("com.oplus.ota");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Any alarm already registered for a matching PendingIntent is removed before the new time
        // is set, which leaves at most one pending.
        am.cancel(pi);
        Logger.debugWithTag(TAG, "setNewUserQuestionnaireAlarm triggerTime ="
            + OtaCommonUtil.formatDateTime(alarmTime));
        // RTC does not wake the device, so the broadcast is delivered at the first wake at or
        // after alarmTime.
        am.setExact(AlarmManager.RTC, alarmTime, pi);
        // Persisting the time lets checkQuestionnaireAlarm re-register the alarm, or notify once
        // the time has passed.
        PersistentPrefStore.getInstance().putLong2("key_questionnaire_alarm_time",
            alarmTime);
        // Each successful set resets the count to 0. delayAlarm then writes the count it read
        // beforehand plus one: a stored 2 is read, reset to 0 here, then written as 3.
        PersistentPrefStore.getInstance().putInt2(0, "key_questionnaire_alarm_delay_count");
        return true;
    }

    public static void delayAlarm(Context context, long delayTime) {
        int delayCount = PersistentPrefStore.getInstance()
            .getIntOrDefault(0, "key_questionnaire_alarm_delay_count");
        // A delay outside the window is dropped, and neither the current alarm nor the count
        // changes.
        if (!isAlarmTimeValid(delayTime)) {
            Logger.errorWithTag(TAG, "the delay triggerTime is illegal, return");
            return;
        }
        if (setNewUserAlarm(context, delayTime)) {
            PersistentPrefStore.getInstance().putInt2(delayCount + 1,
                "key_questionnaire_alarm_delay_count");
        }
    }

    public static void updateNewUserAlarm(Context context) {
        boolean isQuestionnaireEnabled = PersistentPrefStore.getInstance()
            .getBooleanOrDefault("key_questionnaire_feature_enabled", false);
        String questionnaireLink = PersistentPrefStore.getInstance()
            .readValue("key_questionnaire_link", "");
        String marketDateStr = PersistentPrefStore.getInstance()
            .readValue("key_questionnaire_market_date", "");
        long marketTime = OtaCommonUtil.parseTimeToMillis(marketDateStr);

        int marketTimeLimit = PersistentPrefStore.getInstance().getIntOrDefault(14,
            "key_questionnaire_market_duration_limit");
        long activeTime = Settings.System.getLong(context.getContentResolver(),
            "key_questionnaire_active_time", 0L);
        int activeTimeLimit = PersistentPrefStore.getInstance().getIntOrDefault(7,
            "key_questionnaire_active_duration_limit");

        long currentTime = System.currentTimeMillis();
        Logger.debugWithTag(TAG, "updateNewUserQuestionnaireAlarmIfNeed, enabled:"
            + isQuestionnaireEnabled + ", link:" + questionnaireLink + ", marketDateStr:"
            + marketDateStr + ", marketTime:" + marketTime + ", marketLimit:" + marketTimeLimit
            + ", activeLimit:" + activeTimeLimit + ", activeTime:" + activeTime
            + ", currentTime:" + currentTime);

        // With the feature off, only an existing pending alarm is cancelled and its keys cleared;
        // no other condition is checked.
        if (!isQuestionnaireEnabled) { // the RUS disabled the questionnaire, should cancel old Alarm
            long questionnaireAlarmTime = PersistentPrefStore.getInstance()
                .getLongOrDefault("key_questionnaire_alarm_time", 0L);
            if (questionnaireAlarmTime != 0) {
                Logger.debugWithTag(TAG, "RUS disabled questionnaire, cancel the old Alarm");
                Intent i = new Intent("oplus.intent.action.NEW_USER_QUESTIONNAIRE_NOTIFY");
                i.setPackage("com.oplus.ota");
                PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pi);
                Logger.debugWithTag(TAG, "cancelNewUserQuestionnaireAlarm");
                PersistentPrefStore.getInstance().removeKey("key_questionnaire_alarm_time");
                PersistentPrefStore.getInstance().
                    removeKey("key_questionnaire_alarm_delay_count");
            }
            return;
        }

        // A missing link, a market time of 0 or an active time of 0 (not yet saved by
        // saveActiveTimeAsync) stops scheduling.
        if (TextUtils.isEmpty(questionnaireLink) || marketTime == 0 || activeTime == 0) {
            Logger.debugWithTag(TAG, "link or marketTime or activeTime is empty, "
                + "skip set/update Alarm");
            return;
        }
        if (activeTime < marketTime) {
            Logger.debugWithTag(TAG, "activeTime less than marketTime, "
                + "skip set/update Alarm");
            return;
        }

        // This is the same upper bound as alarmMaxTime in isAlarmTimeValid. The current time must
        // fall between the market time and this bound.
        long maximumActiveTime = activeTimeLimit * 86400000L + marketTime
            + marketTimeLimit * 86400000L;
        if (currentTime < marketTime || currentTime > maximumActiveTime) {
            Logger.debugWithTag(TAG,
                "user not meet questionnaire conditions");
            return;
        }

        // The alarm fires activeTimeLimit days after activation. With a limit of 7 and an active
        // time of M + 3 days, the alarm is at M + 10 days, inside [M + 7, M + 21] days, so it is
        // set. An active time of M + 15 days gives M + 22 days, past the maximum, so no alarm is
        // set.
        long questionnaireAlarmTime = activeTime + activeTimeLimit * 86400000L;
        if (!isAlarmTimeValid(questionnaireAlarmTime)) {
            return;
        }
        setNewUserAlarm(context, questionnaireAlarmTime);
    }
}
