/*
 * Builds key/value maps that describe OTA check, download, payload, verification, install and
 * recruitment events, and hands them to StatisticsReporter.reportEvent under the tag "ota_report".
 * Many public report methods work in three steps. They fill an ArrayMap with event-specific
 * values, then call a private log*Info helper that adds shared fields from DefaultPrefStore,
 * DbHelper, AbUpdateUtils and ShelfOtaUtils and logs the map under "DcsUtil", and then add
 * addOsVersionParams before sending. ShelfOtaUtils.isShelfUpdate() drives several choices,
 * switching which stored version key is read and whether upgrade_type is 1 or 0. The class has
 * only static methods and no fields, so every value reported is read from the preference stores at
 * the moment the event fires.
 */
package ota.report;

import app.download.StringBuildHelper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;

import ota.util.DeviceInfo;
import ota.util.Logger;
import app.ota.core.FileManager;
import app.ota.core.StorageCheckUtil;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.downloader.util.DownloadUtils;
import com.oplus.otaui.activity.AppointmentActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ota.AbUpdateUtils;

import app.sota.ShelfOtaUtils;

import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;

import reporter.StatisticsReporter;

import ota.strategy.OtaStrategy;

public final class OtaReporter {
    /**
     * Adds test_mode and cur_version_name, the shared fields many events carry. The current
     * version comes from ShelfOtaUtils.getCurrentSotaVersion() during a shelf update and from
     * DeviceInfo.getOtaVersion() otherwise, and only the result of getSha256OfString is stored.
     * ArrayMap.put replaces an existing key, so calling this after a caller has set either key
     * overwrites that entry.
     */
    public static void addCommonParams(ArrayMap<String, String> params) {
        params.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
        params.put("cur_version_name", OtaCommonUtil.getSha256OfString(ShelfOtaUtils.isShelfUpdate() ? ShelfOtaUtils.getCurrentSotaVersion() : DeviceInfo.getOtaVersion()));
    }

    /**
     * Shared by the download-phase reports. It adds the common fields, the new target version
     * (shelf or OTA key, chosen like the current version), trigger type, package type, update
     * technique and thread count, then logs the map with the given prefix. Anything the caller
     * adds after this call, such as the OS version fields, is sent with the event but is missing
     * from this log line.
     */
    private static void logDownloadInfo(ArrayMap<String, String> params, String prefix) {
        addCommonParams(params);
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(ShelfOtaUtils.isShelfUpdate() ? DefaultPrefStore.getInstance().getString("new_shelf_version") : DefaultPrefStore.getInstance().getString("new_otaVersion")));
        // trigger_type is 1 when the stored auto_download flag is true. It is 0 when the flag is
        // false or absent, because the lookup falls back to false.
        if (DefaultPrefStore.getInstance().getBooleanOrDefault("auto_download", false)) {
            params.put("trigger_type", String.valueOf(1));
        } else {
            params.put("trigger_type", String.valueOf(0));
        }
        params.put("package_type", String.valueOf(DbHelper.getInstance().getUpdateType()));
        String str = "update_tech";
        // The technique is picked in order: vab when isVirtualAbOnly() holds, else vab_streaming
        // when isVirtualAbSau() holds, else recovery. A device for which both checks are true
        // therefore reports vab.
        String str2 = AbUpdateUtils.isVirtualAbOnly() ? "vab" : AbUpdateUtils.isVirtualAbSau() ? "vab_streaming" : "recovery";
        params.put(str, str2);
        params.put("file_piece", String.valueOf(DefaultPrefStore.getInstance().getInt(3, "download_threads_number")));
        StringBuildHelper.logArrayMap(params, new StringBuilder().append(prefix), "DcsUtil");
    }

    /**
     * Adds base and target versions for both the OS and Android. It takes a raw ArrayMap, so the
     * typed maps built by the report methods can be passed in. The base OS version is read from
     * old_colorosVersion, with OtaCommonUtil.getRomVersion() as the default given to
     * getStringOrDefault. The target OS version is read from realOsVersion. Unlike the version
     * name fields, these values go into the map as read and do not pass through getSha256OfString.
     */
    public static void addOsVersionParams(Context context, ArrayMap params) {
        String dbNewOS = DefaultPrefStore.getInstance().getString("realOsVersion");
        String localOS = DefaultPrefStore.getInstance().getStringOrDefault("old_colorosVersion", OtaCommonUtil.getRomVersion());
        String androidVersion = DefaultPrefStore.getInstance().getString("new_androidVersion");
        params.put("base_os_version", localOS);
        params.put("target_os_version", dbNewOS);
        params.put("is_android_upgrade_version", String.valueOf(OtaCommonUtil.isBigVersionUpdate(context)));
        params.put("base_android_version", DeviceInfo.getAndroidVersion());
        params.put("target_android_version", androidVersion);
        // os_upgrade_version_type is whatever compareVersion returns with the target first and the
        // base second. Swapping the arguments would change the value reported.
        params.put("os_upgrade_version_type", String.valueOf(OtaCommonUtil.compareVersion(dbNewOS, localOS)));
        Logger.d("DcsUtil", "dbNewOS = " + dbNewOS + " localOS = " + localOS);
    }

    /**
     * Shared by the OTA payload reports. For a local update, package_type is the stored
     * local_pkg_ota_patch_type string. For an OTA update it is DbHelper's update type, so the same
     * key carries values from two sources depending on is_local_update. Logging starts from
     * StringBuildHelper.newBuilderWith(prefix) rather than a new StringBuilder.
     */
    private static void logPayloadInfo(ArrayMap<String, String> params, String prefix) {
        addCommonParams(params);
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(ShelfOtaUtils.isShelfUpdate() ? DefaultPrefStore.getInstance().getString("new_shelf_version") : DefaultPrefStore.getInstance().getString("new_otaVersion")));
        if (DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false)) {
            params.put("update_type", "local");
            params.put("package_type", DefaultPrefStore.getInstance().getString("local_pkg_ota_patch_type"));
        } else {
            params.put("update_type", "ota");
            params.put("package_type", String.valueOf(DbHelper.getInstance().getUpdateType()));
        }
        StringBuildHelper.logArrayMap(params, StringBuildHelper.newBuilderWith(prefix), "DcsUtil");
    }

    /**
     * Payload fields for a shelf update. The new version is always read from new_shelf_version
     * with no isShelfUpdate() check, and both callers reach this only on their shelf branch.
     */
    private static void logSotaPayloadInfo(ArrayMap<String, String> params, String prefix) {
        addCommonParams(params);
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(DefaultPrefStore.getInstance().getString("new_shelf_version")));
        StringBuildHelper.logArrayMap(params, new StringBuilder().append(prefix), "DcsUtil");
    }

    /**
     * Update fields for the shelf flow. Here trigger_type is the stored install_entry string,
     * defaulting to "unKnow". logDownloadInfo writes a 0 or 1 under that same key, so the kind of
     * value differs by event.
     */
    private static void logSotaUpdateInfo(ArrayMap<String, String> params, String prefix) {
        addCommonParams(params);
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(ShelfOtaUtils.isShelfUpdate() ? DefaultPrefStore.getInstance().getString("new_shelf_version") : DefaultPrefStore.getInstance().getString("new_otaVersion")));
        params.put("trigger_type", DefaultPrefStore.getInstance().getStringOrDefault("install_entry", "unKnow"));
        StringBuildHelper.logArrayMap(params, new StringBuilder().append(prefix), "DcsUtil");
    }

    /**
     * Adds only test_mode, for events that carry the test flag without the current version name
     * from addCommonParams.
     */
    private static void addTestMode(ArrayMap<String, String> params) {
        params.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
    }

    /**
     * Install fields for a non-shelf update. new_version_name always reads new_otaVersion. The
     * path is local_pkg_path for a local update and ab_update_pkg_path otherwise, and is sent as
     * read. Component info pairs the live base versions from getComponentVersionsJson() with the
     * stored target info, and update_record is read from the preference store.
     */
    private static void logUpdateInfo(ArrayMap<String, String> params, String prefix) {
        String path;
        addCommonParams(params);
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(DefaultPrefStore.getInstance().getString("new_otaVersion")));
        params.put("trigger_type", DefaultPrefStore.getInstance().getStringOrDefault("install_entry", "unKnow"));
        params.put("package_type", String.valueOf(DbHelper.getInstance().getUpdateType()));
        if (DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false)) {
            params.put("update_type", "local");
            path = DefaultPrefStore.getInstance().getString("local_pkg_path");
        } else {
            params.put("update_type", "ota");
            path = DefaultPrefStore.getInstance().getString("ab_update_pkg_path");
        }
        String str = "update_tech";
        String str2 = AbUpdateUtils.isVirtualAbOnly() ? "vab" : AbUpdateUtils.isVirtualAbSau() ? "vab_streaming" : "recovery";
        params.put(str, str2);
        params.put("path", path);
        params.put("base_component_info", OtaCommonUtil.getComponentVersionsJson());
        params.put("target_component_info", DefaultPrefStore.getInstance().getString("key_target_component_info"));
        params.put("update_record", DefaultPrefStore.getInstance().getString("update_record_key"));
        StringBuildHelper.logArrayMap(params, new StringBuilder().append(prefix), "DcsUtil");
    }

    /**
     * Verification fields. These are the same version, package type, update type, technique and
     * path as logUpdateInfo, without trigger_type, component info or update_record. Logging goes
     * through Logger.d with the prefix joined to ArrayMap.toString(), not through
     * StringBuildHelper.logArrayMap.
     */
    private static void logVerifyInfo(ArrayMap<String, String> params, String prefix) {
        String path;
        addCommonParams(params);
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(DefaultPrefStore.getInstance().getString("new_otaVersion")));
        params.put("package_type", String.valueOf(DbHelper.getInstance().getUpdateType()));
        if (DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false)) {
            params.put("update_type", "local");
            path = DefaultPrefStore.getInstance().getString("local_pkg_path");
        } else {
            params.put("update_type", "ota");
            path = DefaultPrefStore.getInstance().getString("ab_update_pkg_path");
        }
        String str = "update_tech";
        String str2 = AbUpdateUtils.isVirtualAbOnly() ? "vab" : AbUpdateUtils.isVirtualAbSau() ? "vab_streaming" : "recovery";
        params.put(str, str2);
        params.put("path", path);
        Logger.d("DcsUtil", prefix + params.toString());
    }

    /**
     * Reports a cancelled recruitment, with ota_status taken from the stored update_state and
     * recruitId sent unchanged. The activity serves as the Context passed to reportEvent.
     */
    public static void reportCancelRecruit(AppointmentActivity activity, String recruitId) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("ota_status", String.valueOf(DefaultPrefStore.getInstance().getInt(-1, "update_state")));
        list.put("recruitId", recruitId);
        addTestMode(list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("report cancel recruit: "), "DcsUtil");
        StatisticsReporter.reportEvent(activity, "ota_report", "cancel_recruit", list);
    }

    /**
     * existent and upgradeType are sent as given. new_version_name is put before addCommonParams
     * runs, and the two share no keys, so nothing set here is overwritten.
     */
    public static void reportCheckDownResult(Context context, int existent, int upgradeType) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("existent", String.valueOf(existent));
        list.put("new_version_name", OtaCommonUtil.getSha256OfString(ShelfOtaUtils.isShelfUpdate() ? DefaultPrefStore.getInstance().getString("new_shelf_version") : DefaultPrefStore.getInstance().getString("new_otaVersion")));
        list.put("upgrade_type", String.valueOf(upgradeType));
        addCommonParams(list);
        addOsVersionParams(context, list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("report check down result: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "check_down_result", list);
    }

    /**
     * Reports a finished check. Besides detected and upgradeType, it records the stored
     * reminder-strategy parse results, the download reminder version and the previously cached
     * version name passed through getSha256OfString. It also records the auto-download network
     * setting from Settings.Global, which gives 1 when that setting is not defined.
     */
    public static void reportCheckResult(Context context, int detected, int upgradeType) {
        String version;
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("detected", String.valueOf(detected));
        list.put("upgrade_type", String.valueOf(upgradeType));
        String cachedVersion = DefaultPrefStore.getInstance().getString("pre_new_version_name");
        int downloadParams = DefaultPrefStore.getInstance().getInt(0, "download_reminder_strategy_parse_result");
        int installParams = DefaultPrefStore.getInstance().getInt(0, "install_reminder_strategy_parse_result");
        String remindVersion = DefaultPrefStore.getInstance().getStringOrDefault("key_download_remind_version", "");
        list.put("download_reminder_strategy_parse_result", String.valueOf(downloadParams));
        list.put("install_reminder_strategy_parse_result", String.valueOf(installParams));
        list.put("key_download_remind_version", remindVersion);
        list.put("pre_new_version_name", OtaCommonUtil.getSha256OfString(cachedVersion));
        list.put("auto_download_switch_value", String.valueOf(Settings.Global.getInt(context.getContentResolver(), "auto_download_network_type", 1)));
        // A shelf update reads new_shelf_version and adds neither package_type nor
        // is_recruit_version. Only the OTA branch adds them, with is_recruit_version set to 1 when
        // hasRecruitId() is true and 0 otherwise.
        if (ShelfOtaUtils.isShelfUpdate()) {
            version = DefaultPrefStore.getInstance().getString("new_shelf_version");
        } else {
            list.put("package_type", String.valueOf(DbHelper.getInstance().getUpdateType()));
            if (OtaCommonUtil.hasRecruitId()) {
                list.put("is_recruit_version", String.valueOf(1));
            } else {
                list.put("is_recruit_version", String.valueOf(0));
            }
            version = DefaultPrefStore.getInstance().getString("new_otaVersion");
        }
        list.put("new_version_name", OtaCommonUtil.getSha256OfString(version));
        addCommonParams(list);
        addOsVersionParams(context, list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("report check result: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "check_result", list);
    }

    /**
     * A check that ended in an error: reported as a check result whose detected value is the
     * error code.
     */
    public static void reportCheckFailure(Context context, int errorCode, int upgradeType) {
        reportCheckResult(context, errorCode, upgradeType);
    }

    /**
     * Like reportCheckFailure, with the reason the check was refused (for example the payload
     * premise result).
     */
    public static void reportCheckFailureWithReason(Context context, int errorCode, int upgradeType, int reason) {
        // Uses the same check_result event id as reportCheckResult. The map holds only detected,
        // upgrade_type and fail_reason plus the common and OS fields, without the strategy,
        // reminder and auto-download values.
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("detected", String.valueOf(errorCode));
        list.put("upgrade_type", String.valueOf(upgradeType));
        list.put("fail_reason", String.valueOf(reason));
        addCommonParams(list);
        addOsVersionParams(context, list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("report check failure: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "check_result", list);
    }

    /**
     * Pass-through for callers that already hold a map and event id. No common fields are added
     * and nothing is logged here.
     */
    public static void reportEvent(Context context, String logTag, String eventId, ArrayMap<String, String> params) {
        StatisticsReporter.reportEvent(context, logTag, eventId, params);
    }

    /**
     * oldSwitchValue comes from the caller, while new_value is read from Settings.Global at call
     * time, with 1 when unset. This must run after the new setting is written, or both values will
     * match.
     */
    public static void reportAutoDownloadSwitchClick(int oldSwitchValue, Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        int newValue = Settings.Global.getInt(context.getContentResolver(), "auto_download_network_type", 1);
        params.put("old_value", String.valueOf(oldSwitchValue));
        params.put("new_value", String.valueOf(newValue));
        params.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
        int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
        params.put("ota_status", String.valueOf(state));
        StringBuildHelper.logArrayMap(params, new StringBuilder("report click auto download switch: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "click_auto_download_switch", params);
    }

    /**
     * Only the new value is reported, read with 0 as the fallback when can_update_at_night is not
     * defined. No previous value is passed in.
     */
    public static void reportAutoInstallSwitchClick(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        int newValue = Settings.Global.getInt(context.getContentResolver(), "can_update_at_night", 0);
        params.put("new_value", String.valueOf(newValue));
        params.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
        int state = DefaultPrefStore.getInstance().getInt(-1, "update_state");
        params.put("ota_status", String.valueOf(state));
        StringBuildHelper.logArrayMap(params, new StringBuilder("report click auto install switch: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "click_auto_install_switch", params);
    }

    /**
     * Copy time, mount time and size are sent as given, and path is stored under
     * cota_package_name. Only test_mode is added on top.
     */
    public static void reportCotaMount(Context context, int result, long copyTime, long mountTime, long cotaSize, String path) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("cota_mount_result", String.valueOf(result));
        list.put("cota_copy_consume_time", String.valueOf(copyTime));
        list.put("cota_mount_consume_time", String.valueOf(mountTime));
        list.put("cota_package_name", path);
        list.put("cota_size", String.valueOf(cotaSize));
        addTestMode(list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("report cota mount: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "cota_mount_data", list);
    }

    /**
     * Writes test_mode and new_version_name into the caller's map in place. After the call, the
     * caller's map holds these keys, replacing any earlier values. new_version_name always reads
     * new_otaVersion.
     */
    public static void reportDownloadNotificationAnswered(Context context, ArrayMap<String, String> params) {
        params.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(DefaultPrefStore.getInstance().getString("new_otaVersion")));
        StringBuildHelper.logArrayMap(params, new StringBuilder("report download notification answered: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "download_notification_answered", params);
    }

    /**
     * upgrade_type is 1 for a shelf update and 0 otherwise, and the other download reports follow
     * the same rule. The OS version fields are added after logDownloadInfo has logged, so they
     * reach the event but not the log.
     */
    public static void reportDownloadStart(Context context, long startPosition) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("auto_download_switch_value", String.valueOf(Settings.Global.getInt(context.getContentResolver(), "auto_download_network_type", 1)));
        params.put("start_position", String.valueOf(startPosition));
        if (ShelfOtaUtils.isShelfUpdate()) {
            params.put("upgrade_type", String.valueOf(1));
        } else {
            params.put("upgrade_type", String.valueOf(0));
        }
        logDownloadInfo(params, "report ota download start: ");
        addOsVersionParams(context, params);
        StatisticsReporter.reportEvent(context, "ota_report", "ota_download_start", params);
    }

    /**
     * The start time falls back to the current time when download_begin_time is absent, and the
     * key is removed after reading. A later success without a fresh begin time therefore reports
     * its own call time as the start. total_time is total_download_time divided by 1000 with long
     * division, so an absent value gives -1 / 1000 = 0.
     */
    public static void reportDownloadSuccess(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        long startTime = DefaultPrefStore.getInstance().getLong("download_begin_time", System.currentTimeMillis());
        DefaultPrefStore.getInstance().remove("download_begin_time");
        long endTime = System.currentTimeMillis();
        params.put("download_start_time", String.valueOf(startTime));
        params.put("download_finish_time", String.valueOf(endTime));
        long size = DbHelper.getInstance().getDownloadedSize();
        params.put("package_size", String.valueOf(size));
        long been = DefaultPrefStore.getInstance().getLong("total_download_time", -1L) / 1000;
        params.put("total_time", String.valueOf(been));
        // The zero check avoids an ArithmeticException from long division. Example: a size of
        // 104857600 and a been of 50 give 104857600 / 1024 = 102400, then 102400 / 50 = 2048,
        // reported as "2048 KB/s". Each step truncates, so 1500 over 1 gives "1 KB/s".
        if (been != 0) {
            params.put("average_speed", new DecimalFormat("0").format(size / 1024 / been) + " KB/s");
        } else {
            params.put("average_speed", "0 KB/s");
        }
        // The night-install setting reads 0 when it is not defined. The matching time range string
        // comes from OtaStrategy.getAutoInstallTimeRange.
        params.put("auto_install_switch_value", String.valueOf(Settings.Global.getInt(context.getContentResolver(), "can_update_at_night", 0)));
        params.put("auto_install_time_range", OtaStrategy.getAutoInstallTimeRange(context));
        if (ShelfOtaUtils.isShelfUpdate()) {
            params.put("upgrade_type", String.valueOf(1));
        } else {
            params.put("upgrade_type", String.valueOf(0));
        }
        logDownloadInfo(params, "report ota download success: ");
        addOsVersionParams(context, params);
        StatisticsReporter.reportEvent(context, "ota_report", "ota_download_success", params);
    }

    /**
     * enter_from carries enterType as given, and only test_mode is added before sending with the
     * activity as Context.
     */
    public static void reportEnterRecruitPage(int enterType, AppointmentActivity activity) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("enter_from", String.valueOf(enterType));
        addTestMode(list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("report enter recruit page: "), "DcsUtil");
        StatisticsReporter.reportEvent(activity, "ota_report", "enter_recruit_page", list);
    }

    public static void reportInstallNotificationAnswered(Context context, ArrayMap<String, String> params) {
        params.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(DefaultPrefStore.getInstance().getString("new_otaVersion")));
        StringBuildHelper.logArrayMap(params, new StringBuilder("report install notification answered: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "install_notification_answered", params);
    }

    /**
     * Records which low-storage strategy applied, with free space and the low threshold from
     * StorageCheckUtil, both passed through formatFileSize. It also adds the common fields.
     */
    public static void reportLowStorageStrategy(int status, Context context) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("strategy_type", String.valueOf(status));
        list.put("free_space", OtaCommonUtil.formatFileSize(StorageCheckUtil.getInstance(context).getDataFreeSpace()));
        list.put("low_threshold", OtaCommonUtil.formatFileSize(StorageCheckUtil.getInstance(context).getDataLowThreshold()));
        addCommonParams(list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("sendNearmeLowStorageStrategy: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "low_storage_strategy", list);
    }

    /**
     * The three opex reports send a map the caller built, after adding test_mode to it in place.
     * The copy report also sets package_type, replacing any entry already under that key.
     */
    public static void reportOpexCheckDownInfo(Context context, ArrayMap<String, String> reportData) {
        addTestMode(reportData);
        StringBuildHelper.logArrayMap(reportData, new StringBuilder("report sendOpexCheckDownInfoFeedback: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "opex_check_down_data", reportData);
    }

    public static void reportOpexCopyInfo(Context context, ArrayMap<String, String> reportData, int packageType) {
        addTestMode(reportData);
        reportData.put("package_type", String.valueOf(packageType));
        StringBuildHelper.logArrayMap(reportData, new StringBuilder("report sendOpexCopyInfoFeedback: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "opex_copy_data", reportData);
    }

    public static void reportOpexMountResultInfo(Context context, ArrayMap<String, String> reportData) {
        addTestMode(reportData);
        StringBuildHelper.logArrayMap(reportData, new StringBuilder("report sendOpexMountResultInfoFeedback: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "opex_mount_data", reportData);
    }

    /**
     * Nothing is reported when the map is empty. Otherwise the map is logged as received,
     * before_version_name and cur_version_name are added from the previous and current OTA
     * versions, and the map is logged again and sent. The caller's map keeps the added keys.
     * Unlike addCommonParams, this cur_version_name never uses the shelf version.
     */
    public static void reportManifestComponentVersionError(Context context, ArrayMap data) {
        if (0 != data.size()) {
            Logger.d("DcsUtil", "report data manifest component version error: " + data.toString());
            String str = "before_version_name";
            String str2 = "cur_version_name";
            data.put(str, OtaCommonUtil.getSha256OfString(DeviceInfo.getPreviousOtaVersion()));
            data.put(str2, OtaCommonUtil.getSha256OfString(DeviceInfo.getOtaVersion()));
            Logger.d("DcsUtil", "report data manifest component version error: " + data.toString());
            StatisticsReporter.reportEvent(context, "ota_report", "manifest_component_version_error", data);
        }
    }

    /**
     * Shorthand for reportMetadataVerifyFailedDetail with premise 0, so
     * payload_premise_failed_reason is sent as "0".
     */
    public static void reportMetadataVerifyFailed(Context context, int type, int reason) {
        reportMetadataVerifyFailedDetail(context, type, reason, 0);
    }

    /**
     * type goes under failed_reason, reason under verify_trigger and premise under its own key.
     * logVerifyInfo then adds the verification fields and logs before the event is sent.
     */
    public static void reportMetadataVerifyFailedDetail(Context context, int type, int reason, int premise) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("failed_reason", String.valueOf(type));
        list.put("verify_trigger", String.valueOf(reason));
        list.put("payload_premise_failed_reason", String.valueOf(premise));
        logVerifyInfo(list, "report verify metadata failed: ");
        StatisticsReporter.reportEvent(context, "ota_report", "verify_metadata_failed", list);
    }

    /**
     * Records which dialog button was clicked and its type. new_version_name always reads
     * new_otaVersion, even during a shelf update.
     */
    public static void reportGlobalDialogClick(Context context, String clickedButton, String buttonType) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("clicked_button", clickedButton);
        params.put("button_type", buttonType);
        params.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(DefaultPrefStore.getInstance().getString("new_otaVersion")));
        StringBuildHelper.logArrayMap(params, new StringBuilder("report global dialog click: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "button_clicked_data", params);
    }

    /**
     * Gathers context for a download failure. The CDN vendor is the stored cdn_header_field. When
     * that is null or empty, it is derived from the stored failure URL by getCdnVendor, so both
     * sources are tried before the value is sent.
     */
    public static void reportOtaDownloadFailed(int status, Context context, ArrayList componentPackageList) {
        String downLoadFailureUrl = DefaultPrefStore.getInstance().getString("downLoadFailureUrl");
        long been = DefaultPrefStore.getInstance().getLong("total_download_time", -1L) / 1000;
        String cdnVendor = DefaultPrefStore.getInstance().getString("cdn_header_field");
        if (TextUtils.isEmpty(cdnVendor)) {
            cdnVendor = OtaCommonUtil.getCdnVendor(downLoadFailureUrl);
        }
        long size = DbHelper.getInstance().getDownloadedSize();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("download_failed_reason", String.valueOf(status));
        if (ShelfOtaUtils.isShelfUpdate()) {
            params.put("upgrade_type", String.valueOf(1));
        } else {
            params.put("upgrade_type", String.valueOf(0));
        }
        // String.valueOf on the list gives its toString form, or the text "null" when no list is
        // passed.
        params.put("failed_component_info", String.valueOf(componentPackageList));
        long currentTimeMillis = System.currentTimeMillis();
        int defaultValue = OtaCommonUtil.DEFAULT_VALUE;
        // A new SimpleDateFormat is built on each call, using the default locale and time zone.
        // format accepts the Long because it is a Number, read as milliseconds since the epoch.
        String downLoadFailureTime2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(currentTimeMillis));
        params.put("downLoadFailureTime", downLoadFailureTime2);
        params.put("downLoadFailureUrl", downLoadFailureUrl);
        params.put("brand", DeviceInfo.getBrand());
        params.put("CDNVendor", cdnVendor);
        params.put("networkType", OtaCommonUtil.getNetworkTypeName(context));
        // This average comes from DownloadUtils.formatSpeed using the seconds value and the
        // downloaded size. reportDownloadSuccess builds its own average_speed string under a
        // different key.
        params.put("avgDownloadSpeed", DownloadUtils.formatSpeed(been, size));
        logDownloadInfo(params, "report ota download failed: ");
        addOsVersionParams(context, params);
        StatisticsReporter.reportEvent(context, "ota_report", "ota_download_failed", params);
    }

    /**
     * need_memory is the caller's value, remain_memory is the free space under the download
     * directory, and package_size is DbHelper's total size.
     */
    public static void reportOtaDownloadLowMemory(Context context, double needMemory) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("need_memory", String.valueOf(needMemory));
        params.put("remain_memory", String.valueOf(FileManager.getAvailableSize(FileManager.getDownloadDirPath())));
        params.put("package_size", String.valueOf(DbHelper.getInstance().getTotalSize()));
        if (ShelfOtaUtils.isShelfUpdate()) {
            params.put("upgrade_type", String.valueOf(1));
        } else {
            params.put("upgrade_type", String.valueOf(0));
        }
        logDownloadInfo(params, "report ota download low memory: ");
        addOsVersionParams(context, params);
        StatisticsReporter.reportEvent(context, "ota_report", "ota_download_low_memory", params);
    }

    public static void reportOtaDownloadPause(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        long downloadedSize = DbHelper.getInstance().getDownloadedSize();
        long totalSize = DbHelper.getInstance().getTotalSize();
        // The percent uses float division and then truncates to int. Example: 30000000 of
        // 120000000 gives 0.25 * 100 = 25, and 119000000 of 120000000 gives about 99.17, reported
        // as 99. A total of 0 reports 0 without dividing.
        params.put("download_progress", String.valueOf(0 != totalSize ? (int) ((((float) downloadedSize) * 1.0f / ((float) totalSize)) * 100.0f) : 0));
        params.put("pause_reason", String.valueOf(DefaultPrefStore.getInstance().getInt(-1, "reason")));
        if (ShelfOtaUtils.isShelfUpdate()) {
            params.put("upgrade_type", String.valueOf(1));
        } else {
            params.put("upgrade_type", String.valueOf(0));
        }
        logDownloadInfo(params, "report ota download pause: ");
        addOsVersionParams(context, params);
        StatisticsReporter.reportEvent(context, "ota_report", "ota_download_pause", params);
    }

    /**
     * The retry count comes from ab_update_retry_times. A shelf update gets the shelf payload
     * fields and upgrade_type 1, and any other update gets the OTA payload fields and 0.
     */
    public static void reportPayloadFailed(int errorCode, Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("error_code", String.valueOf(errorCode));
        params.put("payload_retry_times", String.valueOf(DefaultPrefStore.getInstance().getInt(0, "ab_update_retry_times")));
        if (ShelfOtaUtils.isShelfUpdate()) {
            params.put("upgrade_type", String.valueOf(1));
            logSotaPayloadInfo(params, "report payload failed: ");
        } else {
            params.put("upgrade_type", String.valueOf(0));
            logPayloadInfo(params, "report payload failed: ");
        }
        addOsVersionParams(context, params);
        StatisticsReporter.reportEvent(context, "ota_report", "payload_failed", params);
    }

    /**
     * merged_result is the boolean from isMergeVerified(), written as "true" or "false". This
     * report sets no upgrade_type.
     */
    public static void reportPayloadStart(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("merged_result", String.valueOf(AbUpdateUtils.isMergeVerified()));
        logPayloadInfo(params, "report payload start: ");
        addOsVersionParams(context, params);
        StatisticsReporter.reportEvent(context, "ota_report", "payload_start", params);
    }

    /**
     * Always reports upgrade_type 0. totalTime is sent as given next to the OTA payload fields.
     */
    public static void reportPayloadSuccess(Context context, long totalTime) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("total_time", String.valueOf(totalTime));
        params.put("upgrade_type", String.valueOf(0));
        logPayloadInfo(params, "report payload success: ");
        addOsVersionParams(context, params);
        StatisticsReporter.reportEvent(context, "ota_report", "payload_success", params);
    }

    /**
     * not_match_reason is added only when pushMatch is 0, and any other value leaves the key out.
     * The register id comes from PersistentPrefStore, with an empty string passed as its fallback.
     */
    public static void reportPushActionTrigger(Context context, String pushActionType, int pushMatch, int notMatchReason) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("push_action_type", pushActionType);
        list.put("push_register_id", PersistentPrefStore.getInstance().readValue("ota_register_trigger_id", ""));
        list.put("push_match", String.valueOf(pushMatch));
        if (pushMatch == 0) {
            list.put("not_match_reason", String.valueOf(notMatchReason));
        }
        list.put("new_version_name", OtaCommonUtil.getSha256OfString(ShelfOtaUtils.isShelfUpdate() ? DefaultPrefStore.getInstance().getString("new_shelf_version") : DefaultPrefStore.getInstance().getString("new_otaVersion")));
        list.put("test_mode", String.valueOf(OtaCommonUtil.getOtaTestFlag()));
        StringBuildHelper.logArrayMap(list, new StringBuilder("report ota push action trigger: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "push_action_trigger", list);
    }

    public static void reportQuitRecruitPage(AppointmentActivity activity, long stayTime) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("stay_time", String.valueOf(stayTime));
        addTestMode(list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("report quit recruit page: "), "DcsUtil");
        StatisticsReporter.reportEvent(activity, "ota_report", "quit_recruit_page", list);
    }

    /**
     * results is a raw map from the caller and gets test_mode added in place before sending.
     */
    public static void reportRecruitInfoFeedback(AppointmentActivity activity, ArrayMap results) {
        addTestMode(results);
        StringBuildHelper.logArrayMap(results, new StringBuilder("report recruitInfoFeedback: "), "DcsUtil");
        StatisticsReporter.reportEvent(activity, "ota_report", "recruit_info_feedback", results);
    }

    public static void reportRecruitSuccess(AppointmentActivity activity, String params) {
        ArrayMap<String, String> list = new ArrayMap<>();
        list.put("ota_status", String.valueOf(DefaultPrefStore.getInstance().getInt(-1, "update_state")));
        list.put("recruitId", params);
        addTestMode(list);
        StringBuildHelper.logArrayMap(list, new StringBuilder("report recruit success: "), "DcsUtil");
        StatisticsReporter.reportEvent(activity, "ota_report", "recruit_success", list);
    }

    public static void reportShowRecruitNotification(Context context) {
        ArrayMap<String, String> results = new ArrayMap<>();
        addTestMode(results);
        StringBuildHelper.logArrayMap(results, new StringBuilder("report show recruit notification: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "show_recruit_notification", results);
    }

    /**
     * Shares the payload_success event id with reportPayloadSuccess. The two are told apart by
     * upgrade_type 1 and the update_result string, and the payload fields come from
     * logPayloadInfo.
     */
    public static void reportSotaPayloadSuccess(long totalTime, Context context, String updateResult) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("total_time", String.valueOf(totalTime));
        data.put("update_result", updateResult);
        data.put("upgrade_type", String.valueOf(1));
        logPayloadInfo(data, "report sota payload success: ");
        StatisticsReporter.reportEvent(context, "ota_report", "payload_success", data);
    }

    /**
     * The shelf failure and success reports use logSotaUpdateInfo and the same update_failed and
     * update_success ids as the OTA reports. They are distinguished by upgrade_type 1.
     */
    public static void reportSotaUpdateFailed(Context context, long totalTime) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("total_time", String.valueOf(totalTime));
        data.put("upgrade_type", String.valueOf(1));
        logSotaUpdateInfo(data, "report sota update failed: ");
        addOsVersionParams(context, data);
        StatisticsReporter.reportEvent(context, "ota_report", "update_failed", data);
    }

    public static void reportSotaUpdateSuccess(Context context, long totalTime) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("total_time", String.valueOf(totalTime));
        data.put("upgrade_type", String.valueOf(1));
        logSotaUpdateInfo(data, "report sota update success: ");
        addOsVersionParams(context, data);
        StatisticsReporter.reportEvent(context, "ota_report", "update_success", data);
    }

    /**
     * update_via_reboot is always "2" here, while initiateMode and fullFlag are sent as given.
     */
    public static void reportStartCheck(Context context, String initiateMode, String fullFlag) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("initiate_mode", initiateMode);
        params.put("full_flag", fullFlag);
        params.put("update_via_reboot", String.valueOf(2));
        addCommonParams(params);
        addOsVersionParams(context, params);
        StringBuildHelper.logArrayMap(params, new StringBuilder("report start check: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "start_check", params);
    }

    /**
     * Picks the field set by update kind: logSotaUpdateInfo with upgrade_type 1 for a shelf
     * update, and logUpdateInfo with 0 otherwise. Both branches log with the same prefix and send
     * the same event id.
     */
    public static void reportTriggerUpdate(Context context) {
        ArrayMap<String, String> data = new ArrayMap<>();
        if (ShelfOtaUtils.isShelfUpdate()) {
            data.put("upgrade_type", String.valueOf(1));
            logSotaUpdateInfo(data, "report triger update: ");
        } else {
            data.put("upgrade_type", String.valueOf(0));
            logUpdateInfo(data, "report triger update: ");
        }
        addOsVersionParams(context, data);
        StatisticsReporter.reportEvent(context, "ota_report", "triger_update", data);
    }

    /**
     * The int updateStatus is sent under error_code and the string errorCode under error_type.
     */
    public static void reportUpdateFailed(Context context, String errorCode, int updateStatus) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("error_code", String.valueOf(updateStatus));
        data.put("error_type", errorCode);
        data.put("upgrade_type", String.valueOf(0));
        logUpdateInfo(data, "report update failed: ");
        addOsVersionParams(context, data);
        StatisticsReporter.reportEvent(context, "ota_report", "update_failed", data);
    }

    public static void reportUpdateSuccess(Context context, long totalTime) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("total_time", String.valueOf(totalTime));
        data.put("upgrade_type", String.valueOf(0));
        logUpdateInfo(data, "report update success: ");
        addOsVersionParams(context, data);
        StatisticsReporter.reportEvent(context, "ota_report", "update_success", data);
    }

    /**
     * Unlike update_tech, vab_type has only two values: vab_streaming when isVirtualAbSau() is
     * true and vab otherwise. The errorCode argument goes under result, while error_code holds the
     * stored ab_update_error_code.
     */
    public static void reportVabPayloadCopyFailed(int errorCode, Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("result", String.valueOf(errorCode));
        String str = AbUpdateUtils.isVirtualAbSau() ? "vab_streaming" : "vab";
        params.put("vab_type", str);
        params.put("error_code", String.valueOf(DefaultPrefStore.getInstance().getInt(-1, "ab_update_error_code")));
        params.put("new_version_name", OtaCommonUtil.getSha256OfString(DefaultPrefStore.getInstance().getString("new_otaVersion")));
        if (DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false)) {
            params.put("update_type", "local");
        } else {
            params.put("update_type", "ota");
        }
        params.put("package_type", String.valueOf(DbHelper.getInstance().getUpdateType()));
        params.put("base_component_info", OtaCommonUtil.getComponentVersionsJson());
        params.put("target_component_info", DefaultPrefStore.getInstance().getString("key_target_component_info"));
        params.put("log_file_name", DefaultPrefStore.getInstance().getString("key_log_file_name"));
        // zip_file_size falls back to -1 when key_zip_file_size is absent, the default given to
        // getLong.
        params.put("zip_file_size", String.valueOf(DefaultPrefStore.getInstance().getLong("key_zip_file_size", -1L)));
        // addCommonParams runs last here, after update_type and the component fields, and
        // contributes test_mode and the current version name.
        addCommonParams(params);
        StringBuildHelper.logArrayMap(params, new StringBuilder("report vab payload copy failed log: "), "DcsUtil");
        StatisticsReporter.reportEvent(context, "ota_report", "vab_payload_failed_copy_log", params);
    }

    /**
     * failed_reason is the only field specific to this event. Everything else, including the
     * logging, comes from logVerifyInfo.
     */
    public static void reportVerifyCertFailed(int certFailedReason, Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("failed_reason", String.valueOf(certFailedReason));
        logVerifyInfo(params, "report verify cert failed: ");
        StatisticsReporter.reportEvent(context, "ota_report", "verify_cert_failed", params);
    }

    /**
     * packageSize is sent as need_memory, while package_size is DbHelper's total, so the two can
     * differ. A shelf update uses the shelf payload fields and its own log prefix, and other
     * updates use the OTA payload fields.
     */
    public static void reportVabLowMemory(Context context, long packageSize) {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("need_memory", String.valueOf(packageSize));
        data.put("remain_memory", String.valueOf(FileManager.getAvailableSize(FileManager.getDownloadDirPath())));
        data.put("package_size", String.valueOf(DbHelper.getInstance().getTotalSize()));
        if (ShelfOtaUtils.isShelfUpdate()) {
            data.put("upgrade_type", String.valueOf(1));
            logSotaPayloadInfo(data, "report sota vab low memory: ");
        } else {
            data.put("upgrade_type", String.valueOf(0));
            logPayloadInfo(data, "report vab low memory: ");
        }
        addOsVersionParams(context, data);
        StatisticsReporter.reportEvent(context, "ota_report", "vab_low_memory", data);
    }
}
