/*
 * Holds the static checks and schedulers that decide whether an update may be reminded,
 * downloaded, installed or followed by a reboot, and that arm the alarms and jobs which run those
 * steps later. Most checks read shared preference stores, system settings and the device's
 * SystemUpdatePolicy, so a device policy can override local settings for install windows, freeze
 * periods and automatic installs. Reminder logic keeps counters and timestamps in the preference
 * store between calls, so a call both decides and advances that state. Alarms are built from fixed
 * actions with request code 0, so a schedule and its matching cancel refer to the same
 * PendingIntent and a new schedule replaces the pending one. canStartAutoInstall runs the battery,
 * screen, call, audio and storage checks in a fixed order before an install may start.
 */
package ota.strategy;

import ota.util.DeviceInfo;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import ota.util.AppConstants;
import app.download.StringBuildHelper;
import app.feature.UpdateFeature;
import app.ota.core.FileManager;
import app.ota.core.ServerConfig;
import app.ota.core.HoraeThermalProxy;
import app.ota.core.StorageCheckUtil;
import app.prefs.DefaultPrefStore;
import app.prefs.DbHelper;
import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.SharedPrefsStore;
import app.sota.ShelfOtaUtils;
import app.version.ShelfVersion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.admin.FreezePeriod;
import android.app.admin.SystemUpdatePolicy;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.OplusOSTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.strategy.ConnectivityJobService;
import com.oplus.otaui.activity.OtaInstallCheckActivity;

import cipher.CryptoCipher;
import ota.crypto.ParamCipher;
import ota.feedback.InstallResultFeedbackRunnable;
import ota.notice.SpaceNotifier;
import ota.query.RequestBuilder;
import ota.report.OtaReporter;

import java.math.BigDecimal;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 本类中封装OTA相关的检查能否执行任务的方法集合，
 * 如检测是否有额外的条件阻止OTA执行静默弹窗操作或静默安装操作
 */
public final class OtaStrategy {

    /**
     * Job id that hasQuestionnaireJob looks for and cancelQuestionnaireJob cancels; any pending
     * job with this id is treated as the questionnaire job.
     */
    private static final int JOB_ID_QUESTIONNAIRE = 2002101;

    /**
     * Job id for the periodic network-bound check; scheduleCheckCycleJob cancels it before
     * scheduling, so at most one such job is pending.
     */
    private static final int JOB_ID_CHECK_CYCLE = 20190905;

    /**
     * 大版本升级时判断用户磁盘空间是否不足
     *
     * @param context context
     * @return true 空间不足
     */
    public static boolean isLowStorageStrategyAllowed(Context context) {
        // Starts false, so a null context or a skipped check reports that storage is not short.
        boolean bEnough = false;
        if (context != null) {
            // Config switch read with default 0; any nonzero value turns the storage check off and
            // the method returns false.
            int disableLowStorageStrategy = new PrefManager(context, 0).getIntOrDefault(0, "key_disable_low_storage_strategy");
            LogMessageBuilder.logInt("isLowStorageStrategyAllowed =", disableLowStorageStrategy, "CommonUtil");
            // 只在大版本升级时检查空间
            if (disableLowStorageStrategy == 0 && OtaCommonUtil.isBigVersionUpdate(context)) {
                // Inverts isVersionEnoughSpace, so true here means free data space does not exceed
                // the update image size plus the data low threshold.
                bEnough = !isVersionEnoughSpace(context);
            }
        }
        return bEnough;
    }

    /**
     * 判断下载位置的可用空间是否足够下载指定大小的内容
     *
     * @param context context
     * @param size    待下载的大小
     * @return true 空间足够
     */
    public static boolean hasEnoughDownloadSpace(Context context, long size) {
        // Asks for 20% headroom over the download size; for example, 1,000,000,000 bytes needs
        // 1,200,000,000.
        double requiredSpace = size * 1.2;
        // Applies a floor of 524,288,000 bytes: a 300,000,000-byte download gives 360,000,000,
        // which is below the floor, so the floor is used.
        double minSpace = !(requiredSpace >= 5.24288E08) ? 5.24288E08 : requiredSpace;
        // A stored value other than -1 replaces the computed figure entirely, whether it is larger
        // or smaller.
        long configuredSpace = new PrefManager(context, 1).getLongOrDefault("ota_all_download_space_tag", -1L);
        Logger.d("CommonUtil", "get ota all download space: " + configuredSpace);
        double threshold = configuredSpace != -1L ? configuredSpace : minSpace;
        // When the feature reports that no space is needed and this is not a shelf update, the
        // threshold drops to -1, so any non-negative free space passes.
        double effectiveThreshold = UpdateFeature.isNoSpaceNeeded() && !ShelfOtaUtils.isShelfUpdate() ? -1.0 : threshold;
        String baseDir = FileManager.getOtaBaseDir();
        // An empty or null base dir is looked up a second time rather than rejected, so whatever
        // getAvailableStorage does with that value decides the result.
        return (baseDir != null && !baseDir.equals("")
                ? OtaCommonUtil.getAvailableStorage(baseDir)
                : OtaCommonUtil.getAvailableStorage(FileManager.getOtaBaseDir())) > effectiveThreshold;
    }

    /**
     * True only when the stored flag is exactly 1, and a missing key reads as 0;
     * clearDisableDownloadAndInstallRemind removes the key, which restores reminders.
     */
    public static boolean isDownloadInstallRemindDisabled() {
        return DefaultPrefStore.getInstance().getIntOrDefault(0, "key_disable_download_install_remind") == 1;
    }

    /**
     * 是否在更新冻结期
     *
     * @param context Context
     * @return true 冻结期间
     */
    public static boolean isInFreezePeriod(Context context) {
        // With no policy set there are no freeze periods, so the method falls through to false.
        DevicePolicyManager tmpDpm = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        SystemUpdatePolicy tmpPolicy = tmpDpm.getSystemUpdatePolicy();
        if (tmpPolicy != null) {
            List<FreezePeriod> tmpFreezeList = tmpPolicy.getFreezePeriods();
            if (tmpFreezeList != null && tmpFreezeList.size() > 0) {
                for (FreezePeriod tmpPeriodItem : tmpFreezeList) {
                    MonthDay startDay = tmpPeriodItem.getStart();
                    MonthDay endDay = tmpPeriodItem.getEnd();
                    // Read from the clock for each period; only month and day are compared, so the
                    // year plays no part.
                    MonthDay toDay = MonthDay.now();

                    Logger.d("OTAStrategy", "startDay: " + startDay + ", endDay: " + endDay + " and today: " + toDay);

                    // Both ends are inclusive, so the first and last day of a freeze period block.
                    // A period that wraps past the year end, such as start 12-20 and end 01-10,
                    // matches any day on or after the start or on or before the end.
                    boolean inPeriod = startDay.isAfter(endDay)
                            ? !toDay.isBefore(startDay) || !toDay.isAfter(endDay)
                            : !toDay.isBefore(startDay) && !toDay.isAfter(endDay);
                    if (inPeriod) {
                        Logger.d("OTAStrategy", "within freeze periods, update is blocked");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Valid only when the type is "notice" or "pop" and the interval is positive;
     * shouldShowDownloadRemind uses this to decide whether the custom interval may replace an
     * exhausted regular schedule.
     */
    public static boolean isDownloadCycleReminderValid() {
        String reminderType = DefaultPrefStore.getInstance().readValue("download_cycle_reminder_type", "");
        int reminderInterVal = DefaultPrefStore.getInstance().getIntOrDefault(0, "download_cycle_reminder_interval");
        if ((!reminderType.equals("notice") && !reminderType.equals("pop")) || reminderInterVal <= 0) {
            Logger.print("illegal download cycle reminder!");
            return false;
        }
        return true;
    }

    /**
     * Same rule as the download variant, applied to the install reminder keys.
     */
    public static boolean isInstallCycleReminderValid() {
        String reminderType = DefaultPrefStore.getInstance().readValue("install_cycle_reminder_type", "");
        int reminderInterVal = DefaultPrefStore.getInstance().getIntOrDefault(0, "install_cycle_reminder_interval");
        if ((!reminderType.equals("notice") && !reminderType.equals("pop")) || reminderInterVal <= 0) {
            Logger.print("illegal install cycle reminder!");
            return false;
        }
        return true;
    }

    /**
     * 要判断OTA是否需要弹提醒用户下载的对话框的接口
     *
     * @param context 上下文
     * @return true if need show remind
     */
    public static boolean shouldShowDownloadRemind(Context context) {
        boolean result = false;
        // Silent mode returns before any counter or timestamp is read or written.
        if (OtaCommonUtil.isSilenceMode()) {
            Logger.d("OTAStrategy", "silence update, don't remind user to download");
            return result;
        }
        // The default of -1 keeps a missing state out of the primary set; the final branch treats
        // -1 and 0 alike by clearing the red dot.
        int updateState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
        if (AppConstants.primaryTypeCodes.contains(updateState)) {
            // The space check runs before the user's opt-out, so the short-space notice is still
            // posted to users who turned reminders off.
            if (isLowStorageStrategyAllowed(context)) {
                Logger.d("OTAStrategy", "show download remind false, big version upgrade and not has enough space");
                SpaceNotifier.notifyInsufficientSpace(2, context);
                return false;
            }
            // 檢測用戶手機是否设置不再提醒下载OTA包的功能
            if (isDownloadInstallRemindDisabled()) {
                // 用戶選擇了不再提醒下载OTA包的功能，不做下载提醒
                Logger.d("OTAStrategy", "show download remind false,  has disable download and install remind");
                return false;
            }
            // 没有记录上次提醒时间时，按当前时间计算
            long currentTimeMillis = System.currentTimeMillis();
            long lastShowNotifyTime = DefaultPrefStore.getInstance().getLongOrDefault("key_last_show_download_notify_time", currentTimeMillis);
            // Whole days elapsed, truncated: 47 hours gives 1.
            int passedDays = (int) ((currentTimeMillis - lastShowNotifyTime) / 86400000L);
            int reminderAlreadyCount = DefaultPrefStore.getInstance().getIntOrDefault(0, "key_download_remind_count");
            String downloadtimeInterval = DefaultPrefStore.getInstance().readValue("upgrade_show_download_remind_time_interval", "1,1,1,1,3,5,7,7,7");
            // reminderAlreadyCount indexes the list. With the default "1,1,1,1,3,5,7,7,7", after 4
            // reminders index 4 gives 3 days; after 9 reminders index 9 is past the end and gives
            // -1.
            int nexttimeInterval = getReminderInterval(reminderAlreadyCount, downloadtimeInterval);
            if (nexttimeInterval <= 0) {
                // 常规策略返回-1，则尝试使用定制需求策略计算提醒间隔
                if (isDownloadCycleReminderValid()) {
                    // Defaults of 3 and 9 apply when the keys are missing.
                    int dialogShowMaxCount = DefaultPrefStore.getInstance().getIntOrDefault(3, "upgrade_show_download_dialog_max_count");
                    int downloadRemindMaxCount = DefaultPrefStore.getInstance().getIntOrDefault(9, "upgrade_download_remind_max_count");
                    if (reminderAlreadyCount < dialogShowMaxCount) {
                        // When the count so far is below a stored maximum, that maximum is
                        // overwritten with the current count, which lowers the limit to what has
                        // already been shown.
                        DefaultPrefStore.getInstance().putInt2(reminderAlreadyCount, "upgrade_show_download_dialog_max_count");
                    }
                    if (reminderAlreadyCount < downloadRemindMaxCount) {
                        DefaultPrefStore.getInstance().putInt2(reminderAlreadyCount, "upgrade_download_remind_max_count");
                    }

                    // 使用定制周期策略计算提醒间隔
                    nexttimeInterval = DefaultPrefStore.getInstance().getIntOrDefault(0, "download_cycle_reminder_interval");
                    LogMessageBuilder.logInt("Using cycle reminder strategy, the reminder interval is ", nexttimeInterval, "OTAStrategy");
                }
            } else {
                StringBuildHelper.logString("The download interval string is: ", downloadtimeInterval, "OTAStrategy");
            }

            // One-based number of the reminder about to be shown; it is written back only if the
            // reminder fires.
            int reminderCount = reminderAlreadyCount + 1;
            Logger.d("OTAStrategy", "This is the " + reminderCount + "th times to remind download, passed(day) = " + passedDays + ", nextTimeInterval(day) = " + nexttimeInterval + ", gap(day) = " + (nexttimeInterval - passedDays));
            long nowTime = System.currentTimeMillis();
            // A value that is still non-positive means neither the list nor the custom strategy
            // gave an interval, so no reminder is shown and no state changes.
            if (nexttimeInterval <= 0) {
                Logger.d("OTAStrategy", "The number of reminders has been exhausted, don't remind user to download");
            } else {
                if (passedDays >= nexttimeInterval) {// 距离上一次提醒的天数达到间隔才进行提醒
                    // Saving the time and the count together makes the next call measure from now
                    // and read the next list entry.
                    DefaultPrefStore.getInstance().putLong2("key_last_show_download_notify_time", nowTime);
                    DefaultPrefStore.getInstance().putInt2(reminderCount, "key_download_remind_count");
                    // 记录窗口打点统计的起始时间点
                    OtaCommonUtil.saveStartingLineTime(context, nowTime);
                    result = true;
                } else {
                    Logger.d("OTAStrategy", "The reminder interval has not been reached, don't remind user to download");
                }
            }
        } else if (updateState == -1 || updateState == 0) {
            // With no update pending, the red dot is cleared on each such call and the result
            // stays false.
            OtaCommonUtil.setShowRedDot(context, false);
        }
        return result;
    }

    /**
     * 判断是否在更新开始后的30天内
     *
     * @return true 在30天内
     */
    public static boolean isPostponeAllowed() {
        // 获取更新开始时间
        long beginTime = DefaultPrefStore.getInstance().getLongOrDefault("postpone_begin_time", 0L);
        // Zero means no start time is stored yet; the else branch stores one and allows the
        // postpone.
        if (beginTime != 0L) {
            long now = System.currentTimeMillis();
            Logger.d("OTAStrategy", LogMessageBuilder.appendLong("postponeBeginTime: ", beginTime, " and now: ").append(now).toString());
            // 2,592,000,000 ms is 30 days: a start 29 days ago allows the postpone, and one 30
            // days ago or more does not.
            if ((now - beginTime) < 2592000000L) {
                return true;
            } else {
                return false;
            }
        } else {
            // 记录首次接受更新的时间
            DefaultPrefStore.getInstance().putLong2("postpone_begin_time", System.currentTimeMillis());
            return true;
        }
    }

    /**
     * 判断是否有正在通话的号码
     *
     * @return true 有
     */
    public static boolean isPhoneInCall(Context context) {
        boolean multiSimEnabled;
        // Multi-SIM support is read differently for each chipset feature flag; a device with
        // neither flag is handled as single-SIM.
        if (context.getPackageManager().hasSystemFeature("oplus.hw.manufacturer.qualcomm")) {
            multiSimEnabled = TelephonyManager.getDefault().isMultiSimEnabled();
        } else if (context.getPackageManager().hasSystemFeature("oplus.hw.manufacturer.mtk")) {
            multiSimEnabled = context.getPackageManager().hasSystemFeature("mtk.gemini.support");
        } else {
            multiSimEnabled = false;
        }
        if (multiSimEnabled) {
            // Polls each phone slot from 0 to getPhoneCount()-1; any state other than idle,
            // ringing included, counts as in call.
            int phoneCount = TelephonyManager.getDefault().getPhoneCount();
            for (int i = 0; i < phoneCount; i++) {
                if (OplusOSTelephonyManager.getDefault(context)
                        .getCallStateGemini(i) != TelephonyManager.CALL_STATE_IDLE) {
                    Logger.i("OTAStrategy", "Phone in call!!");
                    return true;
                }
            }
            return false;
        }
        // The single-SIM path polls by SIM count instead; a count of 0 skips the loop and returns
        // false.
        int simCount = TelephonyManager.getDefault().getSimCount();
        for (int i = 0; i < simCount; i++) {
            if (OplusOSTelephonyManager.getDefault(context).getCallStateGemini(i) != TelephonyManager.CALL_STATE_IDLE) {
                Logger.i("OTAStrategy", "Single card phone in call!!");
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有设置pin码
     *
     * @param context
     * @return true 有
     */
    public static Boolean hasSimPin(Context context) {
        OplusOSTelephonyManager telephonyManager = OplusOSTelephonyManager.getDefault(context);
        try {
            // Only slots 0 and 1 are checked, and a lock on either one is enough.
            boolean hasPin0 = telephonyManager.oplusGetIccLockEnabled(0);
            boolean hasPin1 = telephonyManager.oplusGetIccLockEnabled(1);
            if (hasPin0 || hasPin1) {
                Logger.i("OTAStrategy", "zip phone set pin");
                return true;
            }
        } catch (Exception e) {
            // Any failure in the query is logged and treated as no PIN, so the method falls
            // through to false.
            Logger.d("OTAStrategy", "get pin RemoteException!!");
        }
        Logger.d("OTAStrategy", "no pin !!");
        return false;
    }

    /**
     * 更新策略为延期升级策略
     * @return true 为更新延期策略
     */
    public static boolean isUpdatePostponePolicy(Context context) {
        // Only the postpone policy type counts; no policy, or an automatic or windowed policy,
        // gives false.
        DevicePolicyManager tmpDpm = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE));
        SystemUpdatePolicy tmpPolicy = tmpDpm.getSystemUpdatePolicy();
        return tmpPolicy != null && tmpPolicy.getPolicyType() == SystemUpdatePolicy.TYPE_POSTPONE;
    }

    /**
     * 电池电量是否低于20%
     *
     * @return true 低于
     */
    public static boolean isBatteryLow(Context context) {
        // The threshold is strict: a level of 20 is not low and 19 is; getBatteryLevel reads the
        // capacity percentage.
        return getBatteryLevel(context) < 20;
    }

    /** 静默升级
     *
     * */
    public static boolean isSilentUpdate() {
        return OtaCommonUtil.isSilenceMode();
    }

    /**
     * 屏幕亮着或熄屏不足5分钟时视为活跃
     */
    private static boolean isScreenActive(Context context) {
        // A lit screen returns at once, without reading the settings value.
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        boolean isScreenOn = powerManager.isScreenOn();
        if (isScreenOn) {
            return true;
        }
        long now = System.currentTimeMillis();
        // Starts at now, so a missing, unreadable or unparseable last-screen-off value gives a gap
        // of 0, which counts as active.
        long screenOffTime = now;
        String str = null;
        try {
            str = Settings.System.getString(
                    context.getContentResolver(),
                    "com.oplus.appmanager.last_screenoff");
        } catch (Exception e) {
            StringBuildHelper.logException(e,
                    new StringBuilder("can not get SETTINGS_APP_MANAGER_LAST_SCREEN_OFF_TIME"), "OTAStrategy");
        }

        try {
            if (!TextUtils.isEmpty(str)) {
                screenOffTime = Long.parseLong(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Off for less than 300,000 ms counts as active: a screen turned off at 10:00 is active
        // when checked at 10:04 and not at 10:05.
        if (now - screenOffTime < 5 * 60 * 1000) {
            Logger.i("OTAStrategy",
                    "zip screen off time less than 5 minutes!!!");
            return true;
        }
        return false;
    }

    /**
     * 判断是否在预设的时间段内
     */
    public static boolean isInInstallTimeWindow(Context context) {
        long now = System.currentTimeMillis();

        // Calendar is lenient by default, so hour 0 plus a minute value above 59 rolls over into
        // later hours; read as minutes after midnight, {120, 300} gives a 02:00 to 05:00 window
        // today.
        Calendar today = Calendar.getInstance();
        int[] timeRange = OtaCommonUtil.getAutoInstallTimeRange(context);

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, timeRange[0]);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long windowStart = today.getTimeInMillis();

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, timeRange[1]);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long windowEnd = today.getTimeInMillis();

        Logger.d("OTAStrategy", LogMessageBuilder.appendLong("windowStart: ", windowStart, " and windowEnd: ").append(windowEnd)
                .append(" and current time: ").append(now).toString());
        // Both ends are inclusive; the window does not wrap past midnight, so an end minute below
        // the start minute puts the end before the start and nothing matches.
        return windowStart <= now && now <= windowEnd;
    }

    public static void reportSwitchState(Context context) {// 开关状态上报
        SharedPrefsStore prefs = new PrefManager(context, 1);
        // On the first call the key is missing and now is used, so the first report fires on that
        // same call.
        long reportTime = prefs.getLongOrDefault(
                "time_of_trigger_report_data",
                System.currentTimeMillis());
        // Written back unchanged so that the key exists from the first call on.
        prefs.putLong2("time_of_trigger_report_data", reportTime);
        long now = System.currentTimeMillis();
        Logger.d("OTAStrategy", "System current time: "
                + OtaCommonUtil.formatDateTime(now) + " report time: "
                + OtaCommonUtil.formatDateTime(reportTime));
        if (now >= reportTime) {// 達到上報時間，觸發上報
            ArrayMap reportParam = new ArrayMap();
            reportParam.put("auto_download_switch_value",
                    String.valueOf(Settings.Global.getInt(context.getContentResolver(), "auto_download_network_type", 1)));
            reportParam.put("auto_install_switch_value",
                    String.valueOf(Settings.Global.getInt(context.getContentResolver(), "can_update_at_night", 0)));
            // Uses the "start#end" string from this class's getAutoInstallTimeRange, so a windowed
            // policy's window is what gets reported.
            reportParam.put("auto_install_time_range", getAutoInstallTimeRange(context));
            reportParam.put("ota_status", String.valueOf(DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state")));
            reportParam.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));

            StringBuildHelper.logMap(reportParam, new StringBuilder("report report switch state: "), "DcsUtil");
            OtaReporter.reportEvent(context, "ota_report", "report_switch_state", reportParam);

            // The interval defaults to 604,800,000 ms, which is seven days.
            long trigger = new PrefManager(context, 1).getLongOrDefault("ota_trigger_report_data_tag", 604800000L);
            Logger.d("CommonUtil", "get ota trigger report time: " + trigger);
            // The next due time counts from the previous due time, not from now, so a device that
            // missed several intervals may still be due on its next call and report again.
            prefs.putLong2("time_of_trigger_report_data", reportTime + trigger);
        }
    }

    /**
     * 拉起安装确认界面
     *
     * @param context       Context
     * @param installEntry install entry
     */
    public static void startInstallCheckActivity(Context context, String installEntry) {
        // Resolves the activity explicitly; null means no matching component, and nothing is
        // launched.
        Intent intent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent(context, OtaInstallCheckActivity.class));
        if (intent == null) {
            Logger.d("OTAStrategy", "entry ui is not exist!!");
            return;
        }
        Intent launchIntent = new Intent(intent);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK clears any existing task
        // for that activity before it opens.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.putExtra("install_from_type", installEntry);
        context.startActivity(launchIntent);
    }

    /**
     * 热仿真检测
     * @return true, 当前温度超过阈值，不允许升级
     * */
    public static boolean isSkinThermalExceeded() {
        float currentSkinThermal = HoraeThermalProxy.getInstance().getSkinTemperature();
        float skinThermalThreshold = ServerConfig.skinThermalThreshold;
        Logger.d("OTAStrategy", "currentSkinThermal = " + currentSkinThermal + " ,skinThermalThreshold = " + skinThermalThreshold);
        BigDecimal currentSkinThermalBigDecimal = new BigDecimal(currentSkinThermal);
        BigDecimal skinThermalThresholdBigDecimal = new BigDecimal(skinThermalThreshold);
        // The exact BigDecimal comparisons skip the check when the reading equals -1 or the
        // threshold is 0; otherwise the float comparison decides. With a threshold of 42.0, a
        // reading of 43.5 blocks and 42.0 does not.
        if ((currentSkinThermalBigDecimal.compareTo(new BigDecimal(-1)) != 0) && (skinThermalThresholdBigDecimal.compareTo(new BigDecimal(0)) != 0) && (currentSkinThermal > skinThermalThreshold)) {
            return true;
        }
        return false;
    }

    /**
     * Whether the reboot reminder after install is delayed: the server's noticeType flag 0x40.
     */
    public static boolean shouldDelayNotifyReboot() {
        return isNoticeFlagSet();
    }

    /**
     * 判断noticeType中是否设置了0x40标志位
     * */
    public static boolean isNoticeFlagSet() {
        // The default of -1 has every bit set, so a missing noticeType reads as the flag being
        // set: -1 & 0x40 = 0x40.
        return (DefaultPrefStore.getInstance().getIntOrDefault(-1, "noticeType") & 0x40) == 0x40;
    }

    public static void rebootToUpdate(Context context, boolean novibrate) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Silent mode takes priority over the novibrate argument.
        if (OtaCommonUtil.isSilenceMode()) {
            Logger.d("OTAStrategy", "rebootToUpdate silence");
            // Stores the elapsed-realtime clock value in a global setting just before rebooting
            // with the reason "silence".
            Settings.Global.putLong(context.getContentResolver(), "silent_reboot",
                    SystemClock.elapsedRealtime());
            pm.reboot("silence");
        } else if (novibrate) {
            // no vibrate
            Logger.d("OTAStrategy", "rebootToUpdate novib");
            pm.reboot("novib");
        } else {
            Logger.d("OTAStrategy", "rebootToUpdate normal");
            // The reason string is passed to PowerManager.reboot; the three branches differ only
            // in that reason and in the silent-mode setting.
            pm.reboot("System update success");
        }
    }

    /**
     * 通知服务端安装已就绪
     */
    public static void reportInstallReadyToService(Context context) {
        Response response = null;
        try {
            // A null request ends the call before any network use or response handling.
            Request request = RequestBuilder.buildOtaInstallReadyRq(context);
            if (null == request) {
                Logger.i("OTAStrategy", "OTAStrategy" + "reportInstallReadyToService request is null");
                return;
            }
            // The request goes out only after setup is complete; otherwise response stays null and
            // only the null-response log runs.
            int provisionedState = Settings.Secure.getInt(
                    context.getContentResolver(),
                    "user_setup_complete", 0);
            if (provisionedState == 1) {
                // execute blocks the calling thread until the server answers or the call fails.
                response = OTAApplication.getHttpClient().newCall(request).execute();
            }
        } catch (Exception e) {
            // Any failure, from the network or from settings, is logged and leaves response null.
            Logger.force("OTAStrategy", "" + e);
        }
        if (response == null) {
            Logger.i("OTAStrategy", "reportInstallReadyToService HttpResponse responseBody is null");
        } else {
            int stateCode = response.code();
            StringBuildHelper.logInt("reportInstallReadyToService response state is ", stateCode, "OTAStrategy");
            if (stateCode == 200) {
                Logger.i("OTAStrategy", "reportInstallReadyToService feedback success!");
            } else {
                Logger.force("OTAStrategy", "reportInstallReadyToService response return error.");
            }
        }
        // Closed only after the status code has been read; closing releases the connection held by
        // the response.
        if (response != null) {
            response.close();
        }
    }

    /**
     * 按检查周期和偏移计算下一个检查时间点，并设置需要网络的定时任务
     */
    public static void scheduleCheckCycleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling first means the old job cannot fire alongside the new one.
        jobScheduler.cancel(JOB_ID_CHECK_CYCLE);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // 当天已经过去的秒数
        int currentTime = minute * 60 + hour * 3600 + second;
        Logger.d("OTAStrategy",
                StringBuildHelper.build("hour: ", hour, ", minute: ", minute, ", second: ").append(second)
                        .append(", currentTime: ").append(currentTime).toString());
        SharedPrefsStore persistentPrefs = PersistentPrefStore.getInstance();
        // The default round is 28800 s, eight hours, and it is used when the stored round is zero
        // or negative.
        int checkCycleRound = 28800;
        int configuredRound = persistentPrefs.getIntOrDefault(28800, "check_cycle_round");
        int checkCycleOffset = PersistentPrefStore.getInstance().getIntOrDefault(-1, "check_cycle_offset");
        // An offset outside 0 to 86399 is replaced by a random one from 0 to 28799 and saved, so
        // the device keeps the same check times afterwards.
        if (checkCycleOffset >= 86400 || checkCycleOffset < 0) {
            checkCycleOffset = new Random().nextInt(28800);
            PersistentPrefStore.getInstance().putInt2(checkCycleOffset, "check_cycle_offset");
            // The stored strategy version key is removed whenever a default offset or round is
            // substituted.
            PersistentPrefStore.getInstance().removeKey("check_cycle_stregy_version");
        }
        if (configuredRound <= 0) {
            PersistentPrefStore.getInstance().removeKey("check_cycle_stregy_version");
        } else {
            checkCycleRound = configuredRound;
        }
        Logger.d("OTAStrategy", "checkCycleRound: " + checkCycleRound + ", checkCycleOffset: " + checkCycleOffset);
        ArrayList<Integer> checkTimes = new ArrayList<>();
        // Lists one day's check times: offset 3600 with round 28800 gives 3600, 32400 and 61200;
        // the >= 0 test also ends the loop if the sum overflows.
        for (int checkTime = checkCycleOffset; checkTime < 86400 && checkTime >= 0; checkTime += checkCycleRound) {
            checkTimes.add(Integer.valueOf(checkTime));
        }
        // Adds the first slot of the next day, so a time after the last slot still finds a target:
        // at 70000 s the list yields 90000 and a delay of 20000 s.
        checkTimes.add(Integer.valueOf(checkCycleOffset + 86400));
        long triggerDelay = -1L;
        for (Integer checkTime : checkTimes) {
            int intValue = checkTime;
            // With <=, a check time equal to now gives a delay of 0 and the job may run at once.
            if (currentTime <= intValue) {
                triggerDelay = (intValue - currentTime) * 1000L;
                break;
            }
        }
        Logger.d("OTAStrategy", "diTriggerTime: " + triggerDelay);
        // With the offset kept in range above, the appended next-day slot is always at least 86400
        // and so above currentTime, which means a delay is always found.
        if (triggerDelay >= 0L) {
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_CHECK_CYCLE,
                    new ComponentName(context.getPackageName(), ConnectivityJobService.class.getName()));
            // The delay in ms is a minimum; the job may run later but not earlier.
            builder.setMinimumLatency(triggerDelay);
            // The job waits for the latency and also for any network connection before it runs.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobInfo info = builder.build();
            jobScheduler.schedule(info);
            Logger.d("OTAStrategy", "set job : id is " + info.getId());
        }
    }

    /**
     * 在指定时间后的随机时刻启动自动下载
     *
     * @param context  Context 对象
     * @param baseTime 随机延迟的起始时间
     */
    public static void scheduleRandomAutoDownloadAlarm(Context context, long baseTime) {
        Intent intent = new Intent("oplus.intent.action.OTA_AUTO_DOWNLOAD");
        intent.setPackage(context.getPackageName());
        // Same action, package and request code as scheduleAutoDownloadAlarm and
        // cancelAutoDownloadAlarm, so the three share one PendingIntent and each replaces or
        // cancels the others' alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        Logger.force("OTAStrategy", "setDelayAutoDownloadAlarm!");
        new PrefManager(context, 1);

        long interval = getAutoDownloadInterval(context);
        // Math.random() lies in [0, 1), so the trigger falls in [baseTime, baseTime + interval);
        // with the default eight hours and baseTime at 22:00 it lands before 06:00. RTC does not
        // wake the device.
        am.setExact(AlarmManager.RTC, baseTime + (long) (Math.random() * interval), pendingIntent);
    }

    /**
     * 自动下载随机延迟的范围，默认8小时
     */
    private static long getAutoDownloadInterval(Context context) {
        // The default is 28,800,000 ms, and a stored value replaces it.
        long interval = new PrefManager(context, 1).getLongOrDefault("ota_auto_download_interval_tag", 28800000L);
        Logger.d("CommonUtil", "get the auto download interval: " + interval);
        return interval;
    }

    /**
     * 一小时后提醒重启
     */
    public static void scheduleDelayNotifyRebootAlarm(Context context) {
        // A null context returns without scheduling anything.
        if (context == null) {
            return;
        }
        Intent intent = new Intent("oplus.intent.action.OTA_DELAY_NOTIFY_REBOOT");
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        // 3,600,000 ms, one hour from now by the wall clock.
        long triggerTime = System.currentTimeMillis() + 3600000L;

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Cancels the previous reboot reminder, so only the new one stays pending.
        am.cancel(pendingIntent);
        Logger.d("OTAStrategy", "setDelayNotifyRebootAlarm triggerTime =" + OtaCommonUtil.formatDateTime(triggerTime));
        am.setExact(AlarmManager.RTC, triggerTime, pendingIntent);
    }

    /**
     * 在指定时间一天后更新升级卡片数据
     */
    public static void scheduleUpgradeCardDataAlarm(Context context, long baseTime) {
        Logger.force("OTAStrategy", "setDelayUpgradeCardDataAlarm!");
        Intent intent = new Intent("oplus.intent.action.OTA_UPGRADE_CARD_DATA");
        intent.setPackage("com.oplus.ota");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        // baseTime is a wall-clock time in ms; the alarm fires 86,400,000 ms, one day, after it
        // rather than after now.
        long triggerTime = baseTime + 86400000L;
        Logger.i("OTAStrategy", "the triggerTime is : " + triggerTime);
        am.setExact(AlarmManager.RTC, triggerTime, pendingIntent);
    }

    public static void scheduleAutoInstallPowerOnAlarm(Context context, String installEntry) {
        // Delegates unchanged, so both names arm the same alarm.
        setAutoInstallPowerOnAlarm(context, installEntry);
    }

    /**
     * 在自动安装时段内随机选取时间点设置自动安装闹钟，游戏版本不设置
     */
    public static void setAutoInstallPowerOnAlarm(Context context, String installEntry) {
        // Silent-game and game-phone updates skip the alarm and only log.
        if (!OtaCommonUtil.isSilentGameUpdate() && !OtaCommonUtil.isGamePhoneUpdate()) {
            Logger.force("OTAStrategy", "setGlobalAutoInstallPowerOnAlarm");
            // The entry is saved to the preference store before the alarm is set.
            DefaultPrefStore.getInstance().writeValue("install_entry", installEntry);
            Intent pendingIntent = new Intent("oplus.intent.action.OTA_DELAY_AUTO_INSTALL");
            pendingIntent.setPackage("com.oplus.ota");
            PendingIntent pendingServiceIntent = PendingIntent.getService(
                    context, 0, pendingIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingServiceIntent);

            int[] range = OtaCommonUtil.getAutoInstallTimeRange(context);
            // Must be positive: Random.nextInt throws IllegalArgumentException for a bound of 0 or
            // less, so an end minute at or before the start fails here.
            int totalminute = range[1] - range[0];
            // Picks a minute in [start, end): with {120, 300} the bound is 180 and the pick lies
            // between 120 and 299, for example 215.
            int triggerMinute = new Random().nextInt(totalminute) + range[0];
            int ramdomHour = triggerMinute / 60;
            // 215 gives hour 3 and minute 35, published as "3 : 35" in the system property; the
            // minute is not zero-padded.
            int ramdomMinute = triggerMinute % 60;
            Logger.i("OTAStrategy", "ramdomHour = " + ramdomHour + " ramdomMinute = " + ramdomMinute);
            String time = String.valueOf(ramdomHour) + " : " + String.valueOf(ramdomMinute);
            if (time != null) {
                SystemProperties.set("oplus.ota.autoinstall.time", time);
            }
            // Converted to seconds after midnight (215 gives 12900), and getNextTimeOfDay receives
            // that value together with the current time.
            long powerOnTime = OtaCommonUtil.getNextTimeOfDay(triggerMinute * 60, System.currentTimeMillis());
            Logger.i("OTAStrategy", "the triggerTime is : " + powerOnTime);
            // RTC_WAKEUP wakes the device at that time, so the alarm fires even while it sleeps.
            am.setExact(AlarmManager.RTC_WAKEUP, powerOnTime, pendingServiceIntent);
            return;
        }
        Logger.d("OTAStrategy", "device is a game version, never set auto install alarm");
    }

    public static void increaseAbUpdateRetryTimes() {
        // A missing key counts as 0 tries, and each call adds one.
        int triedCount = DefaultPrefStore.getInstance().getIntOrDefault(0, "ab_update_retry_times");
        DefaultPrefStore.getInstance().putInt2(triedCount + 1, "ab_update_retry_times");
    }

    public static void setAbUpdateRetryTimesMax() {
        // Writing 3 makes canRetryAbUpdate return false at once, without further tries.
        DefaultPrefStore.getInstance().putInt2(3, "ab_update_retry_times");
    }

    public static boolean canRetryAbUpdate() {
        // 0-2 表示还可以重试
        int triedCount = DefaultPrefStore.getInstance().getIntOrDefault(0, "ab_update_retry_times");
        Logger.d("OTAStrategy", "canRetry :" + triedCount + "/3");
        // Counts of 0, 1 and 2 allow a retry; 3 or more do not.
        return triedCount < 3;
    }

    /**
     * 更新结束，设置空闲时杀死当前进程
     *
     *  @param context Context
     */
    public static void sendKillSelfWhenIdle(Context context) {
        Logger.d("OTAStrategy", "set ota kill self when idle");
        Intent killSelfIntent = new Intent("oplus.intent.action.OTA_KILL_SELF_WHEN_IDLE");
        killSelfIntent.setPackage("com.oplus.ota");
        // Sent as a service start restricted to the app's own package.
        context.startService(killSelfIntent);
    }

    public static boolean canShowQuestionnaire(Context context) {
        if (context == null) {
            return false;
        }
        if (OtaCommonUtil.isSilenceMode()) {
            return false;
        }
        if (!ServerConfig.questionnaireSupport) {
            return false;
        }
        // Devices whose Build.BRAND equals this value, ignoring case, never show the
        // questionnaire.
        if ("realme".equalsIgnoreCase(Build.BRAND)) {
            return false;
        }
        // The key includes the current OTA version, so the shown flag is per version and a new
        // version can show the questionnaire again.
        boolean hasShowed = PersistentPrefStore.getInstance().getBooleanOrDefault(
                "questionnaire_has_showed_" + DeviceInfo.getOtaVersion(), false);
        return !hasShowed;
    }

    /**
     * 在指定时间拉起问卷调查
     */
    public static void scheduleQuestionnaireAlarm(Context context,
            long triggerTime) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent("oplus.intent.action.START_OTA_QUESTIONNAIRE");
        intent.setPackage(context.getPackageName());
        // PendingIntent matching ignores extras, so cancelQuestionnaireAlarm still finds this
        // alarm.
        intent.putExtra("extra_questionnaire_from_alarm", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        Logger.d("OTAStrategy",
                "setOtaQuestionnaireAlarm triggerTime ="
                        + OtaCommonUtil.formatDateTime(triggerTime));
        // RTC alarm: it fires at the wall-clock time, or when the device next wakes after that
        // time.
        am.setExact(AlarmManager.RTC, triggerTime, pendingIntent);
    }

    /**
     * 是否允许夜间自动安装
     *
     * @param context Context
     * @return true：允许；false：不允许
     */
    public static boolean isAtNightUpdateAllowed(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        SystemUpdatePolicy policy = dpm.getSystemUpdatePolicy();
        // An automatic-install device policy allows night install regardless of the user setting.
        if (null != policy && policy.getPolicyType() == SystemUpdatePolicy.TYPE_INSTALL_AUTOMATIC) {
            return true;
        }
        // The AND equals 1 only when bit 0 is set in both values and no higher bit is shared; a
        // setting of 1 with a flag of 0 gives 0.
        int showUpdateAtNight = Settings.Global.getInt(context.getContentResolver(), "can_update_at_night", 0)
                & OtaCommonUtil.getAutoInstallFlag();
        LogMessageBuilder.logInt("show at night update flags: ", showUpdateAtNight, "OTAStrategy");
        // The manual download flag alone is also enough.
        return showUpdateAtNight == 1 || OtaCommonUtil.getManualDownloadFlag();
    }

    /**
     * 10分钟后开始自动下载
     * @param context Context 对象
     */
    public static void scheduleAutoDownloadAlarm(Context context) {
        Intent intent = new Intent("oplus.intent.action.OTA_AUTO_DOWNLOAD");
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        Logger.d("OTAStrategy", "setDelayAutoDownloadAlarm!");
        new PrefManager(context, 1);

        // 600,000 ms, ten minutes from now.
        long triggerTime = System.currentTimeMillis() + 10 * 60 * 1000L;

        am.setExact(AlarmManager.RTC, triggerTime, pendingIntent);
    }

    /**
     * 取消自动下载
     * @param context 上下文
     */
    public static void cancelAutoDownloadAlarm(Context context) {
        Intent intent = new Intent("oplus.intent.action.OTA_AUTO_DOWNLOAD");
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Logger.d("OTAStrategy", "cancelAutoDownload alarm!");
        // Cancels whichever of the two auto-download schedulers set the alarm last, because they
        // share one PendingIntent.
        am.cancel(pendingIntent);
    }

    public static void tryStartQuestionnaire(Context context) {
        if (context == null) {
            return;
        }
        // canShowQuestionnaire covers the context, silent mode, server support, the brand and the
        // per-version shown flag.
        if (!canShowQuestionnaire(context)) {
            Logger.d("OTAStrategy", "tryStartOtaQuestionnaire check false, return!");
            return;
        }
        long expectShowTime = PersistentPrefStore.getInstance()
                .getLongOrDefault("expect_show_questionnaire_time", -1L);
        // A stored expected time means a questionnaire is already scheduled, so this call does
        // nothing.
        if (expectShowTime > 0) {
            Logger.d("OTAStrategy", "tryStartOtaQuestionnaire expect_show_questionnaire_time > 0, return!");
            return;
        }
        int settingsValue = getQuestionnaireSettingValue(context);
        // A setting value above 0 blocks scheduling; the missing-setting default of -1 lets it
        // proceed.
        if (settingsValue > 0) {
            Logger.d("OTAStrategy", "tryStartOtaQuestionnaire settings_need_start_ota_questionnaire > 0, return!");
            return;
        }

        // 一周后拉起问卷
        Logger.d("OTAStrategy", "tryStartOtaQuestionnaire");
        // 604,800,000 fits in an int, so the product does not overflow; the alarm time and the
        // stored time are computed separately and may differ by a few ms.
        scheduleQuestionnaireAlarm(context, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
        PersistentPrefStore.getInstance().putLong2(
                "expect_show_questionnaire_time",
                System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
    }

    public static void cancelQuestionnaireJob(Context context) {
        JobScheduler mScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Removes the pending job with the questionnaire id, if there is one.
        mScheduler.cancel(JOB_ID_QUESTIONNAIRE);
    }

    /**
     * 取消自动安装闹钟
     */
    public static void cancelDelayAutoInstallAlarm(Context context) {
        Logger.d("OTAStrategy", "cancel the delay auto install alarm!");
        // Same action, package and request code as setAutoInstallPowerOnAlarm and
        // scheduleInstallDelayAlarm, so this cancels the alarm that either of them set.
        Intent intent = new Intent("oplus.intent.action.OTA_DELAY_AUTO_INSTALL");
        intent.setPackage("com.oplus.ota");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void cancelQuestionnaireAlarm(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("oplus.intent.action.START_OTA_QUESTIONNAIRE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("extra_questionnaire_from_alarm", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        Logger.d("OTAStrategy", "cancelOtaQuestionnaireAlarm");
    }

    public static void clearDisableDownloadAndInstallRemind() {
        Logger.d("OTAStrategy", "clearDisableDownloadAndInstallRemind");
        // Removing the key makes isDownloadInstallRemindDisabled read the default 0, so reminders
        // resume.
        DefaultPrefStore.getInstance().removeKey("key_disable_download_install_remind");
    }

    /**
     * 清除安装提醒次数
     */
    public static void clearInstallNotifyCache() {
        Logger.d("OTAStrategy", "clear install notify cache!");
        // The count key is removed, so later reads fall back to their default.
        DefaultPrefStore.getInstance().removeKey("key_install_remind_count");
    }

    /**
     * 从网络获取到的参数是加密过的字符串，解密转换为json对象
     * @param param 待解密的参数
     * @return 解密后的json对象
     */
    public static JSONObject decryptToJson(String param) {
        try {
            JSONObject json;
            // Any string containing "{" is parsed as plain JSON and skips decryption; invalid JSON
            // then lands in the catch and returns null.
            if (param.contains("{")) {
                Logger.d("OTAStrategy", "oh, maybe it is a decrypt string, so return!");
                json = new JSONObject(param);
                return json;
            }
            // On the ciphertext path, an empty or null result gives null; a null param fails at
            // contains and also returns null through the catch.
            String decryptParams = ParamCipher.decrypt(param);
            if (TextUtils.isEmpty(decryptParams)) {
                return null;
            }
            Logger.d("OTAStrategy", "decryptParams: " + decryptParams);
            json = new JSONObject(decryptParams);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject encryptJson(JSONObject json, CryptoCipher cryptoCipher) {
        String param = json.toString();
        JSONObject reportJson = new JSONObject();
        try {
            // The result has the single key "params", which holds the ciphertext; if encryption
            // throws, an empty object is returned.
            reportJson.put("params", cryptoCipher.encrypt(param));
            Logger.d("OTAStrategy", "encrypt json: " + reportJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportJson;
    }

    /**
     * 在安装时段内则30分钟后再安装，否则在允许夜间安装时设置自动安装闹钟
     */
    public static void scheduleInstallDelayAlarm(Context context) {

        Intent intent = new Intent("oplus.intent.action.OTA_DELAY_AUTO_INSTALL");
        intent.setPackage("com.oplus.ota");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // The same window as the auto-install alarm, read as minutes after midnight.
        int[] range = OtaCommonUtil.getAutoInstallTimeRange(context);
        int windowStart = range[0];
        // Ends 30 minutes early, so the retry 30 minutes later still falls inside the window:
        // {120, 300} gives 02:00 to 04:30.
        int windowEnd = range[1] - 30;
        long now = System.currentTimeMillis();
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, windowStart);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startTime = today.getTimeInMillis();
        today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, windowEnd);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long endTime = today.getTimeInMillis();
        // Both bounds are strict: at 03:00 the alarm is set for 03:30, and at exactly 02:00 or
        // 04:30 the night path runs instead.
        if (startTime < now && now < endTime) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 30 * 1000, pendingIntent);
        } else {
            Logger.d("OTAStrategy", "not in install delay time");
            // Outside the window, the at-night alarm is armed only if night install is allowed;
            // otherwise the alarm cancelled above stays off.
            if (isAtNightUpdateAllowed(context)) {
                DefaultPrefStore.getInstance().writeValue(
                        "install_entry",
                        "at_night_install_entry");
                setAutoInstallPowerOnAlarm(context,
                        "at_night_install_entry");
            }
        }
    }

    public static void startManualDownload(Context context, String downpackage, int from) {
        // Resolves the main entry action explicitly; null means there is no handler, and nothing
        // starts.
        Intent intent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
        if (intent == null) {
            Logger.d("OTAStrategy", "entry ui is not exist!!");
            return;
        }
        // The copy keeps the resolved component while the package, flags and extras are added.
        Intent intent2 = new Intent(intent);
        intent2.setPackage("com.oplus.ota");
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.putExtra("button_click", "manualDownloadStart");
        intent2.putExtra("downloadType", downpackage);
        intent2.putExtra("enter_from_any", from);
        context.startActivity(intent2);
    }

    /**
     * 记录安装结果并在线程池中上报到服务端
     * @param context        上下文
     * @param executor       执行上报的线程池
     * @param installSuccess 安装是否成功
     * @param errorCode      错误码
     * @param errorMessage   安装结果信息
     */
    public static void feedbackInstallResultToServer(Context context, ExecutorService executor, boolean installSuccess, int errorCode, String errorMessage) {
        LogMessageBuilder.logBoolean("feedbackInstallResultToServer: ", installSuccess, "OTAStrategy");

        // The outcome is stored persistently first, so it is kept even if the report task fails.
        if (installSuccess) {
            PersistentPrefStore.getInstance().putBoolean2("last_install_failed", false);
        } else {
            PersistentPrefStore.getInstance().putBoolean2("last_install_failed", true);
        }
        // Both push keys are dropped on every result, whether success or failure.
        PersistentPrefStore.getInstance().removeKey("ota_push_action_flags");
        PersistentPrefStore.getInstance().removeKey("ota_push_expect_version_code");
        // Fallbacks for missing keys: fromVer uses a fixed placeholder, toVer the current OTA
        // version and localOS the current system version.
        String fromVer = DefaultPrefStore.getInstance().readValue("old_otaVersion", "unKnowPkgName");
        String toVer = DefaultPrefStore.getInstance().readValue("new_otaVersion", DeviceInfo.getOtaVersion());
        String dbNewOS = DefaultPrefStore.getInstance().getString("realOsVersion");
        String localOS = DefaultPrefStore.getInstance().readValue("old_colorosVersion", OtaCommonUtil.getColorOsVersion());
        String newAndroidVer = DefaultPrefStore.getInstance().getString("new_androidVersion");
        String baseAndroidVersion = DeviceInfo.getAndroidVersion();
        // Maps each version string to itself with the NV id removed; logWithReplace applies these
        // replacements to the logged line.
        HashMap<String, String> nvidRmMap = new HashMap<>();
        // 日志中将NV_ID去除（如果有的话）
        nvidRmMap.put(fromVer, OtaCommonUtil.removeNvId(fromVer));
        nvidRmMap.put(toVer, OtaCommonUtil.removeNvId(toVer));
        StringBuilder builder = new StringBuilder(" fromVer = ");
        builder.append(fromVer);
        builder.append(" toVer = ");
        builder.append(toVer);
        builder.append(" dbNewOS = ");
        LogMessageBuilder.appendAll(builder, dbNewOS, " localOS = ", localOS, " newAndroidVer = ");
        Logger.logWithReplace("OTAStrategy", builder.append(newAndroidVer).append(" baseAndroidVersion = ").append(baseAndroidVersion).toString(), nvidRmMap);

        // The network report runs on the given executor, so this method returns without waiting
        // for it.
        executor.execute(new InstallResultFeedbackRunnable(context, fromVer, toVer, installSuccess, errorCode, errorMessage, dbNewOS, localOS, newAndroidVer, baseAndroidVersion));
    }

    /**
     * 获取当前电池电量
     *
     * @return 当前电量
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context
                .getSystemService(Context.BATTERY_SERVICE);
        // The battery capacity as a percentage.
        int level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        LogMessageBuilder.logInt("current battery level is ", level, "OTAStrategy");
        return level;
    }

    /**
     * 自动安装时段，格式为"开始分钟#结束分钟"；设置了维护时段策略时使用策略中的时段
     */
    public static String getAutoInstallTimeRange(Context context) {
        // The default is "120#300", and a stored value replaces it.
        String timeRange = new PrefManager(context, 1).readValue("ota_auto_install_time_tag", "120#300");
        SystemUpdatePolicy policy = ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .getSystemUpdatePolicy();
        if (policy != null && policy.getPolicyType() == SystemUpdatePolicy.TYPE_INSTALL_WINDOWED) {
            // SystemUpdatePolicy gives the window in minutes after midnight, so a 01:00 to 04:00
            // window becomes "60#240".
            timeRange = policy.getInstallWindowStart() + "#" + policy.getInstallWindowEnd();
            StringBuildHelper.logString("maintenanceWindow: ", timeRange, "OTAStrategy");
        }
        return timeRange;
    }

    /**
     * 从逗号分隔的间隔配置中取出第 index 次提醒的间隔天数
     *
     * @return 间隔天数，无效时返回-1
     */
    public static int getReminderInterval(int index, String intervals) {
        // A null or empty config gives -1 at once.
        if (TextUtils.isEmpty(intervals)) {
            return -1;
        }
        ArrayList<Integer> intervalList = new ArrayList<>();
        try {
            // Blank entries are skipped, so "1,,3" gives [1, 3] and later positions shift.
            if (intervals.contains(",")) {
                for (String interval : intervals.split(",")) {
                    if (!TextUtils.isEmpty(interval)) {
                        intervalList.add(Integer.valueOf(Integer.parseInt(interval.trim())));
                    }
                }
            } else {
                // A string without commas is a single entry: "5" gives [5].
                intervalList.add(Integer.valueOf(Integer.parseInt(intervals.trim())));
            }
        } catch (NumberFormatException e) {
            // Parsing stops at the first bad entry but keeps those before it: "1,x,3" leaves [1],
            // so index 0 returns 1 and index 1 returns -1.
            Logger.force("OTAStrategy",
                    "There are illegal elements in the reminder array, get interval fail: " + e.getMessage());
        }
        if (index >= intervalList.size()) {
            return -1;
        }
        // A negative index passes the size check but makes get throw; the catch turns that into
        // -1.
        try {
            return intervalList.get(index);
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
    }

    public static int getQuestionnaireSettingValue(Context context) {
        int value = -1;
        try {
            // Gives -1 when the setting is absent or reading it fails.
            value = Settings.Secure.getInt(context.getContentResolver(), "settings_need_start_ota_questionnaire", -1);
        } catch (Exception e) {
            Logger.d("OTAStrategy", "getNeedStartQuestionnaireSettingsValue e =" + e.getMessage());
        }
        return value;
    }

    /**
     * 取以"_"分隔的版本名中倒数第二段作为版本号
     *
     * @return 版本号，无法获取时返回-1
     */
    public static int getVersionNumber(String versionName) {
        if (versionName != null) {
            String[] parts = versionName.split("_");
            int length = parts.length;
            // Needs at least three parts: "A_B_12_C" splits into 4 and index 2 gives 12, while
            // "A_12" gives -1.
            if (length > 2) {
                int index = length - 2;
                String part = parts[index];
                if (part != null && !"".equals(part)) {
                    // A non-numeric part makes parseInt throw NumberFormatException to the caller.
                    return Integer.parseInt(parts[index]);
                }
            }
        }
        return -1;
    }

    public static void startInstallFromDialog(Context context, String installEntry) {
        // The entry is saved before the activity is resolved, so it is stored even when no
        // activity is found.
        DefaultPrefStore.getInstance().writeValue("install_entry", installEntry);
        Intent intent = OtaCommonUtil.getExplicitActivityIntent(context, new Intent("com.oplus.ota.MAIN"));
        if (intent == null) {
            Logger.d("OTAStrategy", "entry ui is not exist!!");
            return;
        }
        Intent launchIntent = new Intent(intent);
        launchIntent.setPackage("com.oplus.ota");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("button_click", "install_from_dialog");
        context.startActivity(launchIntent);
    }

    public static boolean isUpdateApplicable(Context context) {
        // 待升级版本不高于当前版本时清除更新信息
        if (ShelfOtaUtils.isShelfUpdate()) {
            String newShelfVersion = DefaultPrefStore.getInstance().getString("new_shelf_version");
            if (!TextUtils.isEmpty(newShelfVersion)) {
                String currentShelfVersion = ShelfOtaUtils.getCurrentSotaVersion();
                // A current version of "new" skips the comparison and keeps the update.
                if (!"new".equals(currentShelfVersion)) {
                    ShelfVersion currentVersion = ShelfVersion.parse(currentShelfVersion);
                    ShelfVersion targetVersion = ShelfVersion.parse(newShelfVersion);
                    // An unparseable target clears the stored update, deletes the package and
                    // removes the notification.
                    if (targetVersion == null) {
                        OtaCommonUtil.clearNewVersionInfo(context);
                        OtaCommonUtil.deleteDownloadedPackage(context, true);
                        OtaCommonUtil.clearUpdateNotification(context);
                        return false;
                    }
                    if (currentVersion != null) {
                        int compareTo = currentVersion.getBaseVersion().compareTo(targetVersion.getBaseVersion());
                        // A current base version above the target's means the update is discarded.
                        if (compareTo > 0) {
                            OtaCommonUtil.clearNewVersionInfo(context);
                            OtaCommonUtil.deleteDownloadedPackage(context, true);
                            OtaCommonUtil.clearUpdateNotification(context);
                            return false;
                        }
                        if (compareTo >= 0) {
                            // With equal base versions, major*100+minor decides: current 2.3 and
                            // target 2.3 both give 203, so the target is discarded, while target
                            // 2.4 gives 204 and is kept. An unparseable current version skips both
                            // comparisons.
                            if (targetVersion.getMajor() * 100 + targetVersion.getMinor()
                                    <= currentVersion.getMajor() * 100 + currentVersion.getMinor()) {
                                OtaCommonUtil.clearNewVersionInfo(context);
                                OtaCommonUtil.deleteDownloadedPackage(context, true);
                                OtaCommonUtil.clearUpdateNotification(context);
                                return false;
                            }
                        }
                    }
                }
            }
        } else {
            String newOtaVersion = DefaultPrefStore.getInstance().getString("new_otaVersion");
            if (!TextUtils.isEmpty(newOtaVersion)) {
                // Compares the second-to-last version segments; an equal number is kept and only a
                // strictly lower target is discarded. A side that gives -1 is compared as it is.
                int curVer = getVersionNumber(OtaCommonUtil.getCurrentOtaVersion(context));
                int updateVer = getVersionNumber(newOtaVersion);
                if (curVer > updateVer) {
                    Logger.i("OTAStrategy", "curVer = " + curVer + " updateVer= " + updateVer);
                    OtaCommonUtil.clearNewVersionInfo(context);
                    OtaCommonUtil.deleteDownloadedPackage(context, true);
                    OtaCommonUtil.clearUpdateNotification(context);
                    return false;
                }
            }
        }
        // 检测电池电量是否低于20%
        if (isBatteryLow(context)) {
            Logger.i("OTAStrategy", "ota low power, skip download");
            return false;
        }
        return true;
    }

    public static boolean canStartAutoInstall(Context context) {
        // 检测电池电量是否低于20%
        if (isBatteryLow(context)) {
            Logger.i("OTAStrategy", "ota low power, skip setup");
            return false;
        }
        // 检测手机是否处于亮屏状态，如果处于休眠状态，则触发安装
        if (isScreenActive(context)) {
            Logger.i("OTAStrategy", "ota screen on, skip setup");
            return false;
        }
        // 检测手机是否处于通话状态，如果是则不触发安装
        if (isPhoneInCall(context)) {
            Logger.i("OTAStrategy", "ota phone in call, skip setup");
            return false;
        }
        // 检测音频设备的状态
        PowerManager powerManager = (PowerManager) context.getSystemService("power");
        // The partial wake lock keeps the CPU running during the waits; 20,000 ms covers the three
        // 5-second sleeps, and the lock releases itself on timeout.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:ota_audio_active_judge");
        wakeLock.acquire(20000L);
        boolean isAudioActive = false;
        // 每隔5秒检查一次，共三次
        for (int i = 0; i < 3; i++) {
            isAudioActive = isAudioActive(context);
            if (isAudioActive) {
                break;
            }
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt marks audio active; a later poll may overwrite that, but an
                // interrupt in the last sleep leaves it true.
                isAudioActive = true;
            }
        }
        // Released only if still held, because the timeout may already have released it.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (isAudioActive) {
            Logger.i("OTAStrategy", "audio active, skip setup");
            return false;
        }
        // 检测手机是否处于亮屏状态，如果处于休眠状态，则触发安装
        if (isScreenActive(context)) {
            Logger.i("OTAStrategy", "ota screen on again, skip setup");
            return false;
        }
        // 检测手机是否处于通话状态，如果是则不触发安装
        if (isPhoneInCall(context)) {
            Logger.i("OTAStrategy", "ota phone in call again, skip setup");
            return false;
        }
        // 判斷空間大小是否足夠
        if (isLowStorageStrategyAllowed(context)) {
            Logger.d("OTAStrategy", "isAllowAutoInstall false, big version upgrade and not has enough space");
            SpaceNotifier.notifyInsufficientSpace(5, context);
            return false;
        }
        return true;
    }

    /**
     * 检查剩余待下载内容所需空间，不足时提示用户
     *
     * @return 1 空间足够；0 空间不足
     */
    public static int checkDownloadSpace(Context context) {
        // Remaining bytes: shelf updates use the shelf total and others the package total, minus
        // what has already been downloaded.
        long remainingSize = (ShelfOtaUtils.isShelfUpdate()
                ? DbHelper.getInstance().getSotaTotalSize()
                : DbHelper.getInstance().getTotalSize()) - DbHelper.getInstance().getDownloadedSize();
        if (!hasEnoughDownloadSpace(context, remainingSize)) {
            // Recomputes the same 1.2 factor and 524,288,000-byte floor as hasEnoughDownloadSpace
            // for the figure shown to the user.
            double requiredSpace = remainingSize * 1.2;
            SpaceNotifier.showSpaceShortage(context, !(requiredSpace >= 5.24288E08) ? 5.24288E08 : requiredSpace);
            return 0;
        }
        return 1;
    }

    public static boolean isCtaUpdateServiceEnabled(Context context) {
        try {
            // Only a stored -1 turns the service off; any other value, or no setting at all,
            // leaves it on.
            if (Settings.System.getInt(context.getContentResolver(), "oplus_customize_cta_update_service") != -1) {
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // 不存在的话，返回true
            return true;
        }
        Logger.d("OTAStrategy", "CTA switch is off");
        // CTA 开关关闭
        return false;
    }

    public static boolean hasQuestionnaireJob(Context context) {
        JobScheduler mScheduler = (JobScheduler) context
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scans this app's pending jobs for the questionnaire id.
        List<JobInfo> allPendingJobs = mScheduler.getAllPendingJobs();
        if (allPendingJobs.isEmpty()) {
            return false;
        }
        for (JobInfo job : allPendingJobs) {
            if (job.getId() == JOB_ID_QUESTIONNAIRE) {
                return true;
            }
        }
        return false;
    }

    /**
     * OTA 版本切換時判斷存儲空間是否足夠
     */
    private static boolean isVersionEnoughSpace(Context context) {
        if (context != null) {
            long extraSpace = StorageCheckUtil.getInstance(context).getDataFreeSpace();
            long updateImgsize = getUpdateImgSize();
            long dataThreshold = StorageCheckUtil.getInstance(context).getDataLowThreshold();
            Logger.d("OTAStrategy", "isVersionEnoughSpace: extraSpace:" + OtaCommonUtil.formatFileSize(extraSpace)
                    + "  updateImgsize:" + OtaCommonUtil.formatFileSize(updateImgsize) + "  dataThreshold:" + OtaCommonUtil.formatFileSize(dataThreshold));
            // The comparison is strict, so free space equal to the sum counts as not enough.
            return extraSpace > updateImgsize + dataThreshold;
        }
        return false;
    }

    /**
     * 升级所需空间：包大小的1.5倍，包大小未知时使用默认值
     */
    private static long getUpdateImgSize() {
        // The default applies when the stored total size is 0.
        long result = 6291456000L;
        long packageSize = DbHelper.getInstance().getTotalSize();
        if (0 != packageSize) {
            // 1.5 times the package size: 2,000,000,000 bytes gives 3,000,000,000; the float
            // multiply can round very large sizes slightly.
            result = (long) (packageSize * 1.5F);
        }
        return result;
    }

    /**
     * 音频设备是否处于活动状态
     * @param context
     * @return true 有声音播放或处于通话中
     */
    private static boolean isAudioActive(Context context) {
        boolean isActive;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // In-communication mode counts as active; otherwise the "get_silence" parameter
            // decides, and only the exact string "0" means active.
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                isActive = "0".equals(audioManager.getParameters("get_silence"));
            } else {
                Logger.d("CommonUtil", "phone in wechat call\uff0c Mode: " + audioManager.getMode());
                isActive = true;
            }
        } else {
            // A missing audio service is treated as active, which blocks the auto install.
            isActive = true;
        }
        return isActive;
    }
}
