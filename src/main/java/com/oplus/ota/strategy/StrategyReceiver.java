/*
 * Dispatches the OTA app's broadcasts by action to install and download reminders, boot
 * housekeeping, recruit and questionnaire handling, locale refreshes and settings sync. The
 * install warning path passes a chain of gates, spaces reminders by whole days from a stored
 * last-show time and count, and lets chooseRemindType turn the count into a dialog, a notification
 * or a cycle reminder type; the download path uses the same chooser with its own count and caps.
 * State lives in DefaultPrefStore and PersistentPrefStore keys, and several branches hand work to
 * OTAService by starting it with an explicit component and action.
 */
package com.oplus.ota.strategy;

import app.download.StringBuildHelper;
import app.ota.core.NotificationHelper;
import app.ota.core.ServerConfig;
import app.ota.core.NoticeDialogManager;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.RecruitPrefStore;
import app.prefs.SharedPrefsStore;
import app.sota.ShelfOtaUtils;
import compatibility.CompatibilityUtil;
import ota.util.DeviceInfo;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import ota.AbUpdateUtils;
import ota.report.OtaReporter;
import app.settings.SettingsHelper;
import strategy.DownloadTaskListener;
import ota.strategy.OtaStrategy;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.Toast;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.R;
import com.oplus.ota.service.OTAService;

import java.util.ArrayList;

public class StrategyReceiver extends BroadcastReceiver {

    // These lists are built but never read.
    static {
        ArrayList<Integer> firstList = new ArrayList<>();
        firstList.add(3);
        firstList.add(5);
        ArrayList<Integer> secondList = new ArrayList<>();
        secondList.add(1);
        ArrayList<Integer> thirdList = new ArrayList<>();
        thirdList.add(1);
        thirdList.add(3);
        thirdList.add(5);
    }

    /**
     * Runs on each broadcast; only the first branch whose action constant matches runs, and a null
     * action matches none because every test calls equals on the constant.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Cached store handle read for update_state in the install-warning and boot branches;
        // other branches call getInstance again.
        SharedPrefsStore instance = DefaultPrefStore.getInstance();
        Logger.d("StrategyReceiver", "ota get the action: " + action);
        if ("oplus.intent.action.OTA_SHOW_WARNING_DIALOG".equals(action)) {
            // A local update blocks this whole branch, including the appointment notification
            // below.
            if (DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false)) {
                Logger.d("StrategyReceiver", "Local update do not allow popup dialog");
                return;
            }
            PrefManager preferenceUtil = new PrefManager(context, 0);
            // A pending appointment flag takes priority over the install reminder: one appointment
            // notification is posted, the promote variant when recruit_promote_recruitaid is
            // non-empty, and the flag is cleared so it fires once.
            if (preferenceUtil.getBooleanOrDefault("upgrade_testing_notify_flag", false)) {
                String promoteInfo = (String) RecruitPrefStore.getInstance().readValue("recruit_promote_recruitaid", "");
                if (!TextUtils.isEmpty(promoteInfo)) {
                    NotificationHelper.getInstance(context).notifyAppointmentEntryForPromote();
                    preferenceUtil.putBoolean2("upgrade_testing_notify_flag", false);
                    return;
                } else {
                    NotificationHelper.getInstance(context).notifyAppointmentEntry();
                    preferenceUtil.putBoolean2("upgrade_testing_notify_flag", false);
                    return;
                }
            }
            // Without download_flag the download remind state is reset to 0 and no install
            // reminder is considered.
            if (!DefaultPrefStore.getInstance().getBooleanOrDefault("download_flag", false)) {
                OtaCommonUtil.setDownloadRemindState(0, context);
                return;
            }
            if (OtaCommonUtil.isSilenceUpdate()) {
                Logger.d("StrategyReceiver", "Is silence update, no need to remind user!");
                return;
            }
            // The night install alarm is scheduled before the state check, so it is set even when
            // the dialog is suppressed below.
            if (OtaStrategy.isAtNightUpdateAllowed(context)) {
                OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "at_night_install_entry");
            }
            // A missing update_state reads -1; that and every value other than 6 or 12 clears the
            // install dialog flag instead of reminding.
            int state = instance.getIntOrDefault(-1, "update_state");
            if (state != 6 && state != 12) {
                LogMessageBuilder.logDebugIndexInteger("do not allow to popup dialog ,state = ", state, "OTAStrategy");
                OtaCommonUtil.setInstallDialogFlag(Boolean.FALSE, context);
            } else {
                String fullVersion = OtaCommonUtil.getOtaVersion(context);
                String stagePrefix = "";
                if (fullVersion != null) {
                    // The prefix is the text before the first underscore, and a null version keeps
                    // it empty. String.split drops trailing empty strings, so a version of just
                    // "_" yields an empty array and the length test keeps the prefix empty.
                    String[] versionInfo = fullVersion.split("_");
                    if (versionInfo != null && versionInfo.length >= 1) {
                        stagePrefix = versionInfo[0];
                    }
                }
                // The gates are checked in order and the first match ends this reminder: only the
                // PRE case schedules a later install alarm and only the low-storage case reports;
                // the others just log.
                if (stagePrefix.endsWith("PRE")) {
                    Logger.d("OTAStrategy", "PRE version do not popup dialog");
                    OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "global_dialog_install_delay");
                } else if (OtaStrategy.isPhoneInCall(context)) {
                    Logger.d("OTAStrategy", "in call do not popup dialog");
                } else if (OtaStrategy.isBatteryLow(context)) {
                    Logger.d("OTAStrategy", "low battery do not popup dialog");
                } else if (AbUpdateUtils.isVirtualAbEnabled() && AbUpdateUtils.isSauGlobalDialogPopup()) {
                    Logger.d("OTAStrategy", "sau popup ,ota do not popup dialog");
                } else if (OtaStrategy.isLowStorageStrategyAllowed(context)) {
                    Logger.d("OTAStrategy", "showGlobalInstallOrRootDialog false, big version upgrade and not has enough space");
                    OtaReporter.reportLowStorageStrategy(3, context);
                } else if (OtaStrategy.isDownloadInstallRemindDisabled()) {
                    Logger.d("OTAStrategy", "showGlobalInstallOrRootDialog false, has disable download and install remind");
                } else {
                    long now = System.currentTimeMillis();
                    // With no stored time the default is now, so passedTime comes out 0 on this
                    // call.
                    long lastShowDialogTime = DefaultPrefStore.getInstance().getLongOrDefault("key_last_show_install_dialog_time", now);
                    // Integer division truncates to whole days: 336,960,000 ms elapsed (3.9 days)
                    // gives 3, and the cast to int happens after the division.
                    int passedTime = (int) ((now - lastShowDialogTime) / 86400000L);
                    int hasRemindCount = DefaultPrefStore.getInstance().getIntOrDefault(0, "key_install_remind_count");
                    String timeInterval = DefaultPrefStore.getInstance().readValue("upgrade_show_install_remind_time_interval", "3,3,3,3,3,3,5,7,7,7");
                    // getReminderInterval derives the day interval for the current count from the
                    // comma list; zero or less means the list is used up, and the cycle strategy
                    // below may replace it.
                    int nextTimeInterval = OtaStrategy.getReminderInterval(hasRemindCount, timeInterval);
                    if (nextTimeInterval <= 0) {
                        if (OtaStrategy.isInstallCycleReminderValid()) {
                            // Cap the max counts at the current count so the cycle reminder takes over
                            int installDialogMaxCount = DefaultPrefStore.getInstance().getIntOrDefault(5, "upgrade_show_install_dialog_max_count");
                            int installRemindMaxCount = DefaultPrefStore.getInstance().getIntOrDefault(10, "upgrade_install_remind_max_count");
                            // Example with default caps 5 and 10 and a stored count of 4: both
                            // caps drop to 4, so the incremented count 5 exceeds both in
                            // chooseRemindType and the install cycle type is used. Caps already at
                            // or below the count stay unchanged.
                            if (hasRemindCount < installDialogMaxCount) {
                                DefaultPrefStore.getInstance().putInt2(hasRemindCount, "upgrade_show_install_dialog_max_count");
                            }
                            if (hasRemindCount < installRemindMaxCount) {
                                DefaultPrefStore.getInstance().putInt2(hasRemindCount, "upgrade_install_remind_max_count");
                            }
                            // An unset cycle interval reads 0, which keeps the reminder exhausted.
                            nextTimeInterval = DefaultPrefStore.getInstance().getIntOrDefault(0, "install_cycle_reminder_interval");
                            LogMessageBuilder.logDebugIndexInteger("Using cycle reminder strategy, the reminder interval is ", nextTimeInterval, "OTAStrategy");
                        }
                    } else {
                        StringBuildHelper.logDebugTwoStrings("The install interval string is: ", timeInterval, "OTAStrategy");
                    }
                    int times = hasRemindCount + 1;
                    Logger.d("OTAStrategy", "This is the " + times + "th times to remind install, passed(day) = " + passedTime + ", nextTimeInterval(day) = " + nextTimeInterval + ", gap(day) = " + (nextTimeInterval - passedTime));
                    long showDialogTime = System.currentTimeMillis();
                    // Still zero or less when no cycle strategy is valid or its interval is unset.
                    if (nextTimeInterval <= 0) {
                        Logger.d("OTAStrategy", "The number of reminders has been exhausted, don't remind user to install");
                    } else if (passedTime >= nextTimeInterval) {
                        // Time and count are written before the type is chosen, and the count is
                        // read back, so chooseRemindType sees the incremented count: the first
                        // reminder passes 1, which is within the default dialog cap of 5 and shows
                        // a dialog.
                        DefaultPrefStore.getInstance().putLong2("key_last_show_install_dialog_time", showDialogTime);
                        DefaultPrefStore.getInstance().putInt2(times, "key_install_remind_count");
                        OtaCommonUtil.saveLastInstallRemindTime(context, showDialogTime);
                        int hasRemindCount2 = DefaultPrefStore.getInstance().getIntOrDefault(0, "key_install_remind_count");
                        int installDialogMaxCountGlobal = DefaultPrefStore.getInstance().getIntOrDefault(5, "upgrade_show_install_dialog_max_count");
                        int installRemindMaxCountGlobal = DefaultPrefStore.getInstance().getIntOrDefault(10, "upgrade_install_remind_max_count");
                        // Mode 2 selects the install cycle type; any result other than pop,
                        // including an empty one, takes the notification branch.
                        String result = chooseRemindType(hasRemindCount2, installDialogMaxCountGlobal, installRemindMaxCountGlobal, 2);
                        if (result.equals("pop")) {
                            countInstallPrompt("pop");
                            NoticeDialogManager.getInstance().showInstallWarningDialog(context);
                        } else {
                            countInstallPrompt("notice");
                            // The dialog is shown on the receiver's thread, while the notification
                            // is posted from a new thread through InstallDialogTask.
                            new Thread(new InstallDialogTask(context)).start();
                        }
                    } else {
                        Logger.d("OTAStrategy", "The reminder interval has not been reached, don't remind user to install");
                    }
                }
            }
        } else if ("oplus.intent.action.BOOT_COMPLETED".equals(action)) {
            LogMessageBuilder.logDebugIndexInteger("ota boot status is : ", instance.getIntOrDefault(-1, "update_state"), "StrategyReceiver");
            if (context != null) {
                // An expected questionnaire time is acted on only while the setting value is zero
                // or less; -1 means none is stored. A time already passed sets the secure flag and
                // drops the key, a future one re-arms the alarm, the same as the alarm-driven
                // START_OTA_QUESTIONNAIRE branch.
                int questionnaireValue = OtaStrategy.getQuestionnaireSettingValue(context);
                long expectShowTime = PersistentPrefStore.getInstance().getLongOrDefault("expect_show_questionnaire_time", -1L);
                Logger.d("OTAStrategy", "checkResetOtaQuestionnaireAlarm expectShowTime =" + expectShowTime + ", startOtaQuestionnaireValue =" + questionnaireValue);
                if (questionnaireValue <= 0 && expectShowTime > 0) {
                    if (System.currentTimeMillis() >= expectShowTime) {
                        Settings.Secure.putInt(context.getContentResolver(), "settings_need_start_ota_questionnaire", 1);
                        PersistentPrefStore.getInstance().removeKey("expect_show_questionnaire_time");
                    } else {
                        OtaStrategy.scheduleQuestionnaireAlarm(context, expectShowTime);
                    }
                }
            }
            DownloadTaskListener.onBootCompleted(context);
            if (context != null && PersistentPrefStore.getInstance().getBooleanOrDefault("need_send_upgrade_card", false)) {
                // Less than 86,400,000 ms (one day) after the OTA update time the upgrade card
                // alarm is rescheduled; later than that the pending flag is dropped.
                long otaUpdateTime = ShelfOtaUtils.getOtaUpdateTime();
                if (System.currentTimeMillis() - otaUpdateTime < 86400000L) {
                    OtaStrategy.scheduleUpgradeCardDataAlarm(context, otaUpdateTime);
                } else {
                    PersistentPrefStore.getInstance().putBoolean2("need_send_upgrade_card", false);
                }
            }
            long triggerTime = DefaultPrefStore.getInstance().getLongOrDefault("compability_search_trigger_time", -1L);
            // A stored 0 rearms with the full search delay; otherwise the delay is the time left
            // until the stored trigger, capped at the search delay, so a trigger 1 hour ahead with
            // a longer search delay arms for 1 hour.
            if (triggerTime == 0) {
                Logger.w("CompatibilityUtil", "triggerTime == 0 ,need reset");
                CompatibilityUtil.setCompatibilitySearchAlarm(context, CompatibilityUtil.getSearchDelayMillis());
            } else {
                CompatibilityUtil.setCompatibilitySearchAlarm(context, Math.min(triggerTime - System.currentTimeMillis(), CompatibilityUtil.getSearchDelayMillis()));
            }
            // Returning here skips the kill-when-idle request, the manifest check and the manual
            // download notification.
            if (OtaCommonUtil.isUpdatedWithoutClearingData()) {
                Logger.d("StrategyReceiver", "User update the system by not clearing user data, so clear the update data!");
                OtaCommonUtil.clearUpdateData(context);
                OtaCommonUtil.setInstallDialogFlag(Boolean.FALSE, context);
                NotificationHelper.getInstance(context).cancelNotification();
                return;
            }
            OtaStrategy.sendKillSelfWhenIdle(context);
            String manifestComponents = DeviceInfo.getManifestComponents();
            // Empty entries, such as the middle one in "a,,b", are skipped; each other component's
            // manifest version property is compared with its image version property.
            String[] manifestInfo = manifestComponents.split(",");
            int versionLen = manifestInfo.length;
            ArrayMap<String, String> logInfo = new ArrayMap<>();
            for (int i = 0; i < versionLen; i++) {
                String manifestComponent = manifestInfo[i];
                if (!TextUtils.isEmpty(manifestComponent)) {
                    // SystemProperties.get returns an empty string for an unset key, so a property
                    // set on only one side counts as a mismatch and both values are recorded.
                    String manifestVersion = SystemProperties.get("ro.oplus.version." + manifestComponent);
                    String imageVersion = SystemProperties.get("ro.oplus.image." + manifestComponent + ".version");
                    if (!TextUtils.equals(manifestVersion, imageVersion)) {
                        logInfo.put(String.format("manifest_%s_version", manifestComponent), manifestVersion);
                        logInfo.put(String.format("img_%s_version", manifestComponent), imageVersion);
                    }
                }
            }
            // All mismatches go out in one report, and none is sent when every pair matches.
            if (logInfo.size() > 0) {
                OtaReporter.reportManifestComponentVersionError(context, logInfo);
            }
            boolean isManualDownload = OtaCommonUtil.isManualDownload();
            boolean isNightNotify = DefaultPrefStore.getInstance().getBooleanOrDefault("isNotifyWillInstallAtNight", false);
            Logger.d("CommonUtil", "getNightInstallNotifyFlag = " + isNightNotify);
            // The state is read before updateBootState runs, so the check below uses the value as
            // it stood before that call.
            int state = instance.getIntOrDefault(-1, "update_state");
            OtaCommonUtil.updateBootState(context);
            // Only manual downloads without a pending night-install notice get an install prompt
            // at boot, and only for a non-silent update in state 12 or 6; the
            // OTA_DELAY_NOTIFY_REBOOT branch repeats this state and silence test.
            if (isManualDownload && !isNightNotify) {
                boolean isSilenceUpdate = OtaCommonUtil.isSilenceUpdate();
                Logger.d("StrategyReceiver", "initManualDownloadFeatures state = " + state + " ,isSilenceUpdate = " + isSilenceUpdate);
                if (!isSilenceUpdate && (state == 12 || state == 6)) {
                    // When virtual A/B is enabled and shouldDelayNotifyReboot agrees, an alarm is
                    // scheduled instead of an immediate notification.
                    if (AbUpdateUtils.isVirtualAbEnabled() && OtaStrategy.shouldDelayNotifyReboot()) {
                        OtaStrategy.scheduleDelayNotifyRebootAlarm(context);
                    } else {
                        OtaCommonUtil.showInstallNotification(context);
                    }
                }
            }
        } else if ("oplus.intent.action.ACTION_OTA_RECRUIT_SUCCESS".equals(action)) {
            String recruitId = intent.getStringExtra("versionCode");
            Logger.d("StrategyReceiver", "received recruitId = " + recruitId);
            // A non-empty versionCode is an appointment; a missing or empty one is treated as a
            // cancellation in the else branch.
            if (!TextUtils.isEmpty(recruitId)) {
                String recordRecruitId = PersistentPrefStore.getInstance().getString("record_recruitId");
                Logger.d("StrategyReceiver", "recordRecruitId = " + recordRecruitId);

                // A recruit id equal to the recorded one is a duplicate and changes nothing; a new
                // id is recorded, sets recruit state 6 and asks OTAService to remove the OTA item.
                if (TextUtils.isEmpty(recordRecruitId) || !recordRecruitId.equals(recruitId)) {
                    PersistentPrefStore.getInstance().putString2("record_recruitId", recruitId);
                    OtaCommonUtil.updateRecruitState(6, context);

                    Intent removeOtaItemIntent = new Intent();
                    removeOtaItemIntent.setAction("oplus.intent.action.DELETE_OTA_ITEM_BECAUSE_OF_APPOINTMENT");
                    removeOtaItemIntent.setComponent(new ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService"));
                    context.startService(removeOtaItemIntent);
                }
            } else {
                // Cancelling clears the recorded id, so a later appointment with the same id
                // counts as new; it sets recruit state 5 and also asks OTAService to remove the
                // OTA item.
                PersistentPrefStore.getInstance().removeKey("record_recruitId");
                Logger.d("StrategyReceiver", "cancel appointment!!!");
                OtaCommonUtil.updateRecruitState(5, context);
                Intent removeOtaItemIntent = new Intent();
                removeOtaItemIntent.setAction("oplus.intent.action.DELETE_OTA_ITEM_BECAUSE_OF_APPOINTMENT");
                removeOtaItemIntent.setComponent(new ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService"));
                context.startService(removeOtaItemIntent);
            }
        } else if ("oplus.intent.action.OTA_SHOW_DOWNLOAD_DIALOG".equals(action)) {
            if (OtaStrategy.shouldShowDownloadRemind(context)) {
                // The download count is read as stored and not changed here. With the default caps
                // 3 and 9, counts up to 3 show a dialog, 4 to 9 a notification, and 10 or more use
                // the download cycle type.
                int hasRemindCount = DefaultPrefStore.getInstance().getIntOrDefault(0, "key_download_remind_count");
                int downloadDialogMaxCount = DefaultPrefStore.getInstance().getIntOrDefault(3, "upgrade_show_download_dialog_max_count");
                int downloadRemindMaxCount = DefaultPrefStore.getInstance().getIntOrDefault(9, "upgrade_download_remind_max_count");
                String result = chooseRemindType(hasRemindCount, downloadDialogMaxCount, downloadRemindMaxCount, 1);
                if (result.equals("pop")) {
                    countDownloadPrompt("pop");
                    NoticeDialogManager.getInstance().showNotifyDownloadDialog(context);
                } else {
                    countDownloadPrompt("notice");
                    NotificationHelper.getInstance(context).notifyNewVersionUpdate();
                }
            }
        } else if ("oplus.intent.action.START_OTA_QUESTIONNAIRE".equals(action)) {
            boolean isFromAlarm = intent.getBooleanExtra("extra_questionnaire_from_alarm", false);
            LogMessageBuilder.logDebugBoolean("ACTION_START_OTA_QUESTIONNAIRE isFromAlarm = ", isFromAlarm, "StrategyReceiver");
            // An alarm-driven start sets the secure flag and clears the expected time, matching
            // the boot path; any other sender only gets a notification.
            if (isFromAlarm) {
                Settings.Secure.putInt(context.getContentResolver(), "settings_need_start_ota_questionnaire", 1);
                PersistentPrefStore.getInstance().removeKey("expect_show_questionnaire_time");
            } else {
                NotificationHelper.getInstance(context).notifyStartOtaQuestionnaire();
            }
        } else if ("oplus.intent.action.OTA_DELAY_NOTIFY_REBOOT".equals(action)) {
            int state = DefaultPrefStore.getInstance().getIntOrMinusOne("update_state");
            boolean isSilenceUpdate = OtaStrategy.isSilentUpdate();
            Logger.d("StrategyReceiver", "ACTION_OTA_DELAY_NOTIFY_REBOOT state = " + state + " ,isSilenceUpdate = " + isSilenceUpdate);
            if (!isSilenceUpdate && (state == 12 || state == 6)) {
                OtaCommonUtil.showInstallNotification(context);
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            int state = DefaultPrefStore.getInstance().getIntOrMinusOne("update_state");
            Logger.d("StrategyReceiver", "ACTION_LOCALE_CHANGED OTA State:" + state);
            // Installing shelf packages trigger a refresh, and a state below 1 triggers another,
            // so when both hold the text is refreshed twice.
            if (ShelfOtaUtils.hasInstallingPackages()) {
                OtaCommonUtil.refreshLocaleText(context);
            }
            // State below 1 includes -1 for a missing value; state 2 cancels and re-posts the
            // progress notification.
            if (state < 1) {
                OtaCommonUtil.refreshLocaleText(context);
                OtaCommonUtil.setUpdateAvailable(context, false);
            } else if (state == 2) {
                NotificationHelper.getInstance(context).cancelNotification();
                NotificationHelper.getInstance(context).notifyProgress();
            }
            Intent checkVersionIntent = new Intent();
            // OTAService gets a description query for states in its pendingInstallStates set and a
            // new-version check for any other state.
            if (OTAService.pendingInstallStates.contains(state)) {
                checkVersionIntent.setAction("oplus.intent.action.START_QUERY_DESCRIPTION");
            } else {
                checkVersionIntent.setAction("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE");
            }
            checkVersionIntent.setComponent(new ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService"));
            context.startService(checkVersionIntent);
            if (ServerConfig.localeRefreshEnabled) {
                OtaCommonUtil.syncLocaleConfig(context);
            }
        } else if ("com.coloros.bootreg".equals(action)) {
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Bundle.getBoolean returns false for a missing key, so only a false or absent
                    // period syncs the settings; a null bundle does nothing, and any exception is
                    // logged, not rethrown.
                    boolean product = bundle.getBoolean("period");
                    if (!product) {
                        syncUpdateSettings(context);
                    }
                }
            } catch (Exception error) {
                Logger.e("StrategyReceiver", error.getMessage());
                error.printStackTrace();
            }
        } else if ("oplus.intent.action.ACTION_CANCEL_NOTIFY".equals(action)) {
            NotificationHelper.getInstance(context).cancelNotification();
        } else if ("oplus.intent.action.ACTION_INSTALL_TONIGHT".equals(action)) {
            // Both notifications are cancelled even when canInstallAtNight refuses; the toast and
            // alarm follow only on approval.
            NotificationHelper.getInstance(context).cancelNotification();
            NotificationHelper.getInstance(context).cancelUpgradeInviteNotification();
            if (OtaCommonUtil.canInstallAtNight(context, "notification_install_tonight")) {
                Toast.makeText(context, R.string.install_at_night, Toast.LENGTH_LONG).show();
                OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "notification_install_tonight");
            }
        } else if ("oplus.intent.ota.OTA_CHECK_NEW_VERSION_UPDATE".equals(action)) {
            String queryMode = intent.getStringExtra("query_update_mode");
            Intent checkVersionUpdate = new Intent();
            checkVersionUpdate.setAction("oplus.intent.ota.CHECK_NEW_VERSION_UPDATE");
            checkVersionUpdate.setComponent(new ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService"));
            // The query mode extra is forwarded only when present and non-empty.
            if (!TextUtils.isEmpty(queryMode)) {
                checkVersionUpdate.putExtra("query_update_mode", queryMode);
            }
            context.startService(checkVersionUpdate);
        } else if ("oplus.intent.action.NEW_USER_QUESTIONNAIRE_NOTIFY".equals(action)) {
            Logger.d("StrategyReceiver", "ACTION_NEW_USER_QUESTIONNAIRE_NOTIFY broadcast come");
            // The click codes 200, 202 and 201 are passed to the reporter as given for the notify,
            // later and join actions.
            OtaReporter.reportGlobalDialogClick(context, "200", "questionnaire_notify");
            NotificationHelper.getInstance(context).notifyNewUserQuestionnaire();
            PersistentPrefStore.getInstance().removeKey("key_questionnaire_alarm_time");
        } else if ("oplus.intent.action.NEW_USER_QUESTIONNAIRE_LATER".equals(action)) {
            Logger.d("StrategyReceiver", "ACTION_NEW_USER_QUESTIONNAIRE_LATER broadcast come");
            OtaReporter.reportGlobalDialogClick(context, "202", "questionnaire_notify");
            NotificationHelper.getInstance(context).cancelQuestionnaireNotification();
            // Postpones the questionnaire by 7,200,000 ms, which is two hours from now.
            DownloadTaskListener.setQuestionnaireAlarm(context, System.currentTimeMillis() + 7200000L);
        } else if ("oplus.intent.action.NEW_USER_QUESTIONNAIRE_JOIN".equals(action)) {
            Logger.d("StrategyReceiver", "ACTION_NEW_USER_QUESTIONNAIRE_JOIN broadcast come");
            OtaReporter.reportGlobalDialogClick(context, "201", "questionnaire_notify");
            NotificationHelper.getInstance(context).cancelQuestionnaireNotification();
            // The alarm time and delay count are cleared before the link is checked, so an empty
            // link still resets them.
            PersistentPrefStore.getInstance().removeKey("key_questionnaire_alarm_time");
            PersistentPrefStore.getInstance().removeKey("key_questionnaire_alarm_delay_count");
            String linkUrl = PersistentPrefStore.getInstance().getStringOrDefault("key_questionnaire_link", "");
            if (TextUtils.isEmpty(linkUrl)) {
                Logger.d("StrategyReceiver", "questionnaire link empty, return");
                return;
            }
            try {
                Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context;
                // the browser package is pinned only when installed, otherwise any app that
                // handles the link may open it.
                intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (OtaCommonUtil.isAppInstalled(context, "com.heytap.browser")) {
                    intentWeb.setPackage("com.heytap.browser");
                }
                context.startActivity(intentWeb);
            } catch (Exception e) {
                Logger.d("StrategyReceiver", "questionnaire link open failed");
            }
        }
    }

    /**
     * Adds one to the install notification counter for "notice" and to the install dialog counter
     * for any other type; the callers pass only "pop" or "notice".
     */
    private static void countInstallPrompt(String type) {
        if (type.equals("notice")) {
            int number = DefaultPrefStore.getInstance().getIntOrDefault(0, "show_install_notify_count_dcs");
            DefaultPrefStore.getInstance().putInt2(number + 1, "show_install_notify_count_dcs");
        } else {
            int number = DefaultPrefStore.getInstance().getIntOrDefault(0, "show_install_dialog_count_dcs");
            DefaultPrefStore.getInstance().putInt2(number + 1, "show_install_dialog_count_dcs");
        }
    }

    /**
     * Same read-add-write as countInstallPrompt, on the download prompt counters.
     */
    private static void countDownloadPrompt(String type) {
        if (type.equals("notice")) {
            int number = DefaultPrefStore.getInstance().getIntOrDefault(0, "show_download_notify_count_dcs");
            DefaultPrefStore.getInstance().putInt2(number + 1, "show_download_notify_count_dcs");
        } else {
            int number = DefaultPrefStore.getInstance().getIntOrDefault(0, "show_download_dialog_count_dcs");
            DefaultPrefStore.getInstance().putInt2(number + 1, "show_download_dialog_count_dcs");
        }
    }

    /**
     * Reconciles the night-update switch, and for region CN the enhanced auto-download switch,
     * between the app store read through SettingsHelper.GlobalSettingsWriter and Settings.Global,
     * treating -1 from the app store as unset.
     */
    private static void syncUpdateSettings(Context context) {
        ContentResolver resolver = context.getContentResolver();

        int nightSwitch = SettingsHelper.GlobalSettingsWriter.getInt(context.getContentResolver(), "can_update_at_night");
        LogMessageBuilder.logDebugIndexInteger("appsettings at night set switch ", nightSwitch, "StrategyReceiver");
        // Unset: the system value, default 0, is copied into the app store; set: the app value
        // overwrites the system value.
        if (nightSwitch == -1) {
            int updatenight = Settings.Global.getInt(resolver, "can_update_at_night", 0);
            SettingsHelper.GlobalSettingsWriter.putInt(context.getContentResolver(), "can_update_at_night", updatenight);
        } else {
            Settings.Global.putInt(resolver, "can_update_at_night", nightSwitch);
        }

        String region = DeviceInfo.getRegion();
        // An empty region returns after the night switch has been synced.
        if (TextUtils.isEmpty(region)) {
            Logger.d("StrategyReceiver", "region is empty string.");
            return;
        }
        if ("CN".equals(region)) {
            int enhancedSwitch = SettingsHelper.GlobalSettingsWriter.getInt(context.getContentResolver(), "enhanced_auto_download_switch");
            LogMessageBuilder.logDebugIndexInteger("appsettings at auto download network set switch ", enhancedSwitch, "StrategyReceiver");
            // A stored switch of 1 maps to network type 1 and any other stored value to 3, written
            // both to Settings.Global and through setEnhancedAutoDownloadSwitch.
            if (enhancedSwitch != -1) {
                if (enhancedSwitch == 1) {
                    Settings.Global.putInt(resolver, "auto_download_network_type", 1);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(1, context);
                } else {
                    Settings.Global.putInt(resolver, "auto_download_network_type", 3);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(3, context);
                }
            } else {
                // Unset: the switch is derived from the system type, default 3, as 0 for type 3
                // and 1 for any other, and the system type is passed on unchanged.
                int enhancedType = Settings.Global.getInt(resolver, "auto_download_network_type", 3);
                if (3 != enhancedType) {
                    SettingsHelper.GlobalSettingsWriter.putInt(context.getContentResolver(), "enhanced_auto_download_switch", 1);
                } else {
                    SettingsHelper.GlobalSettingsWriter.putInt(context.getContentResolver(), "enhanced_auto_download_switch", 0);
                }
                OtaCommonUtil.setEnhancedAutoDownloadSwitch(enhancedType, context);
            }
        }
    }

    /**
     * Maps a reminder count to pop, notice or a cycle type. Counts up to globalMaxTimes pop, up to
     * systemMaxTimes notice, and beyond that mode 1 reads the download cycle type and mode 2 the
     * install cycle type. Install example with caps 5 and 10: count 5 pops, 6 is notice number 1
     * of 5, and 11 uses the install cycle type. Any other mode returns an empty string.
     */
    private static String chooseRemindType(int remindTimes, int globalMaxTimes, int systemMaxTimes, int mode) {
        String result = "";
        if (remindTimes <= globalMaxTimes) {
            Logger.d("StrategyReceiver", "The total number of pop is " + globalMaxTimes + " times, this time is the " + remindTimes + " time");
            result = "pop";
        } else if (remindTimes <= systemMaxTimes) {
            Logger.d("StrategyReceiver", "The total number of notice is " + (systemMaxTimes - globalMaxTimes) + " times, this time is the " + (remindTimes - globalMaxTimes) + " time");
            result = "notice";
        } else {
            switch (mode) {
                case 1:
                    result = DefaultPrefStore.getInstance().readValue("download_cycle_reminder_type", "");
                    StringBuildHelper.logDebugTwoStrings("Using cycle reminder strategy, the reminder type = ", result, "StrategyReceiver");
                    break;
                case 2:
                    result = DefaultPrefStore.getInstance().readValue("install_cycle_reminder_type", "");
                    StringBuildHelper.logDebugTwoStrings("Using cycle reminder strategy, the reminder type = ", result, "StrategyReceiver");
                    break;
            }
        }
        return result;
    }
}
