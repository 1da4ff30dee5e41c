/*
 * Holds the update app's configuration in public static fields that the rest of the app reads
 * directly. init2 fills them in one pass. It hands KEYS to a_2.a, then reads each key through a_2
 * calls, and reads the server address and key from Settings.Global via loadServer. It then starts
 * a DeferredTask thread, applies the customized auto-download override and registers an
 * AppFeatureObserver. init repeats only the server read and the override, the three is... methods
 * query a_2 on each call instead of using the fields, and printConfig writes the current field
 * values to the log.
 */
package app.ota.core;

import android.content.Context;
import android.provider.Settings;

import app.prefs.PersistentPrefStore;
import com.oplus.common.OtaCommonUtil;
import com.oplus.coreapp.appfeature.AppFeatureCache;
import com.oplus.coreapp.appfeature.a_2;
import com.oplus.ota.OTAApplication;
import ota.util.DeviceInfo;
import ota.util.Logger;

import java.util.Arrays;
import java.util.List;

public final class ServerConfig {

    /**
     * Passed as a whole to a_2.a at the start of init2. It need not match the keys read one by
     * one: init2 also reads keys outside this list, such as the feedback URLs and the
     * testing-notify flag.
     */
    public static final List<String> KEYS = Arrays.asList(
            "com.oplus.ota.component_update_url",
            "com.oplus.ota.contributors_url",
            "com.oplus.ota.new_appointment_url",
            "com.oplus.ota.recruit_promote_url",
            "com.oplus.ota.recruit_type_url",
            "com.oplus.ota.show_appointment_entry",
            "com.oplus.ota.cellular_download_choice_type",
            "com.oplus.ota.show_enterprise_update_entry",
            "com.oplus.ota.allow_auto_download_under_wifi",
            "com.oplus.ota.later_button_exist",
            "com.oplus.ota.notify_low_memory",
            "com.oplus.ota.not_in_wifi_dialog_type",
            "com.oplus.ota.show_version_type",
            "com.oplus.ota.allow_download_under_2g",
            "com.oplus.ota.allow_download_under_roaming",
            "com.oplus.ota.enterprise_url",
            "com.oplus.ota.show_confidential_version",
            "com.oplus.ota.questionnaire_support",
            "com.oplus.ota.print_log",
            "com.oplus.ota.ab_streaming_enabled",
            "com.oplus.ota.hide_subversion",
            "com.oplus.ota.use_gota",
            "com.oplus.ota.skin_thermal_threshold",
            "com.oplus.ota.pubkey",
            "com.oplus.ota.pubkey_ver",
            "com.oplus.ota.customized_auto_download_type",
            "com.oplus.ota.compability_support",
            "com.oplus.ota.cellular_download_notice_string",
            "com.oplus.ota.brand",
            "com.oplus.ota.install_check_support",
            "com.oplus.ota.feedback_activity_region_mark"
    );

    /**
     * Log tag shared by init2, applyCustomizedAutoDownload and printConfig.
     */
    private static final String TAG = "AppFeature";
    /**
     * Every field below keeps its Java default (null, false or 0) until init2 assigns it, and init
     * leaves all but baseUrl, serverPublicKey and cellularDownloadChoiceType untouched.
     */
    public static String componentUpdateUrl;
    public static String contributorsUrl;
    public static String newAppointmentUrl;
    public static String recruitTypeUrl;
    public static String recruitPromoteUrl;
    // 反馈
    public static String feedbackH5Url;
    public static String feedbackServerUrl;
    public static String feedbackActivityRegionMark;

    // 我的预约入口
    public static boolean showAppointmentEntry;
    // 移动网络下载方式
    public static int cellularDownloadChoiceType;
    // 企业升级版入口
    public static boolean showEnterpriseUpdateEntry;
    // 是否默认下载新安装包
    public static boolean allowAutoDownloadUnderWifi;
    // 检测到新版本后，强制升级的弹窗是否显示稍后按钮
    public static boolean laterButtonExist;
    public static boolean notifyLowMemory;
    public static int showVersionType;
    // 企业定制版升级入口
    public static String enterpriseUrl;
    public static boolean showConfidentialVersion;
    // 用户反馈相关入口是否显示
    public static boolean questionnaireSupport;
    /**
     * Gates only the URL lines in printConfig; every other value there is logged whatever this
     * holds.
     */
    public static boolean printLog;
    // 是否使用ab模式在线升级
    public static boolean abStreamingEnabled;
    public static boolean hideSubversion;
    // 是否使用gota
    public static boolean useGota;
    // 皮肤温度阈值
    public static float skinThermalThreshold;
    // 是否允许2G下载
    public static boolean allowDownloadUnder2g;
    // 是否允许漫游下载
    public static boolean allowDownloadUnderRoaming;
    // 升级包密钥
    public static String pubkey;
    // 升级包密钥版本
    public static String pubkeyVer;
    //定制是否预勾选开启自动下载
    public static int customizedAutoDownloadType;
    public static boolean compabilitySupport;
    public static int cellularDownloadNoticeString;
    // 是否支持安装文件有效性校验
    public static boolean installCheckSupport;
    //定制品牌
    public static String brand;
    // Address of the update server, and its public key that protects the request session keys.
    // Both are settings (Settings.Global), read by loadServer.
    public static String baseUrl;
    /**
     * Not among the values printConfig logs, unlike baseUrl.
     */
    public static String serverPublicKey;
    // 是否接收测试版本通知配置
    public static boolean testingNotifyEnabled;
    // 本应用是否为本地升级专用版本（不反馈安装结果、不更新显示版本）
    public static boolean isLocalUpdateApk;
    // 企业升级是否支持霸屏
    public static boolean isOccupyScreenSupported;
    // 语言切换后是否同步语言配置
    public static boolean localeRefreshEnabled;
    // Local install offered on the busy page, and version names reduced to their number.
    public static boolean localInstallEnabled;
    public static boolean isNumericVersion;
    // The feature keys read together in init2.
    public static final List<String> featureCacheKey = KEYS;

    /**
     * Queried at call time rather than returning showAppointmentEntry, so it can differ from the
     * value init2 stored if the setting changed since; the third argument true matches the read in
     * init2.
     */
    public static boolean isAppointmentEntryShown(Context context) {
        return a_2
                .b(context.getContentResolver(), "com.oplus.ota.show_appointment_entry", true);
    }

    /**
     * Same key and false argument as the useGota read in init2, but fetched fresh on each call.
     */
    public static boolean isGotaUsed(Context context) {
        return a_2
                .b(context.getContentResolver(), "com.oplus.ota.use_gota", false);
    }

    /**
     * Read on each call, like the two above: whether the device hides the system-update entry
     * (settings search then lists none of its keys).
     */
    public static boolean isOtaHidden(Context context) {
        // Unlike the other two, this key is not read in init2, so no static field mirrors it.
        return a_2
                .b(context.getContentResolver(), "com.oplus.ota.hide_ota_entry", false);
    }

    /**
     * Must run before the fields are used. The order matters: applyCustomizedAutoDownload comes
     * after the reads, so it sees the customizedAutoDownloadType just read, and its tablet
     * override replaces the cellularDownloadChoiceType read here rather than being overwritten by
     * it.
     */
    public static void init2(OTAApplication application) {
        // Start of the timing that the log at the end of the reads reports.
        long start = System.currentTimeMillis();
        Logger.infoWithTag(TAG, "init currentTimeMillis : " + start);
        // KEYS and the CACHE_AND_DB mode go to a_2.a before any single-key read below.
        a_2
                .a(application.getContentResolver(), KEYS, AppFeatureCache.CACHE_MODE.CACHE_AND_DB);
        componentUpdateUrl = a_2
                .e(application.getContentResolver(), "com.oplus.ota.component_update_url");
        contributorsUrl = a_2
                .e(application.getContentResolver(), "com.oplus.ota.contributors_url");

        newAppointmentUrl = a_2
                .e(application.getContentResolver(), "com.oplus.ota.new_appointment_url");
        recruitPromoteUrl = a_2
                .e(application.getContentResolver(), "com.oplus.ota.recruit_promote_url");
        recruitTypeUrl = a_2
                .e(application.getContentResolver(), "com.oplus.ota.recruit_type_url");
        feedbackH5Url = a_2
                .e(application.getContentResolver(), "com.oplus.ota.feedback_h5_url");
        feedbackServerUrl = a_2
                .e(application.getContentResolver(), "com.oplus.ota.feedback_server_url");
        showAppointmentEntry = a_2
                .b(application.getContentResolver(), "com.oplus.ota.show_appointment_entry", true);
        // Not final on tablets: applyCustomizedAutoDownload later sets it to 3.
        cellularDownloadChoiceType = a_2
                .d(application.getContentResolver(), "com.oplus.ota.cellular_download_choice_type", 1);
        showEnterpriseUpdateEntry = a_2
                .b(application.getContentResolver(), "com.oplus.ota.show_enterprise_update_entry", false);
        allowAutoDownloadUnderWifi = a_2
                .b(application.getContentResolver(), "com.oplus.ota.allow_auto_download_under_wifi", true);
        laterButtonExist = a_2
                .b(application.getContentResolver(), "com.oplus.ota.later_button_exist", false);
        notifyLowMemory = a_2
                .b(application.getContentResolver(), "com.oplus.ota.notify_low_memory", true);
        showVersionType = a_2
                .d(application.getContentResolver(), "com.oplus.ota.show_version_type", 1);
        allowDownloadUnder2g = a_2
                .b(application.getContentResolver(), "com.oplus.ota.allow_download_under_2g", true);
        enterpriseUrl = a_2
                .e(application.getContentResolver(), "com.oplus.ota.enterprise_url");
        showConfidentialVersion = a_2
                .b(application.getContentResolver(), "com.oplus.ota.show_confidential_version", false);
        questionnaireSupport = a_2
                .b(application.getContentResolver(), "com.oplus.ota.questionnaire_support", false);
        printLog = a_2
                .b(application.getContentResolver(), "com.oplus.ota.print_log", false);
        abStreamingEnabled = a_2
                .b(application.getContentResolver(), "com.oplus.ota.ab_streaming_enabled", false);
        hideSubversion = a_2
                .b(application.getContentResolver(), "com.oplus.ota.hide_subversion", false);
        useGota = a_2
                .b(application.getContentResolver(), "com.oplus.ota.use_gota", false);
        // The only read that passes no key; the call gets just the resolver.
        skinThermalThreshold = a_2
                .c(application.getContentResolver());
        pubkey = a_2
                .e(application.getContentResolver(), "com.oplus.ota.pubkey");
        pubkeyVer = a_2
                .e(application.getContentResolver(), "com.oplus.ota.pubkey_ver");

        // The literal -1 here matches the -1 that applyCustomizedAutoDownload treats as no
        // customization.
        customizedAutoDownloadType = a_2
                .d(application.getContentResolver(), "com.oplus.ota.customized_auto_download_type", -1);
        compabilitySupport = a_2
                .b(application.getContentResolver(), "com.oplus.ota.compability_support", false);
        cellularDownloadNoticeString = a_2
                .d(application.getContentResolver(), "com.oplus.ota.cellular_download_notice_string", 0);
        brand = a_2
                .e(application.getContentResolver(), "com.oplus.ota.brand");
        installCheckSupport = a_2
                .b(application.getContentResolver(), "com.oplus.ota.install_check_support", false);
        allowDownloadUnderRoaming = a_2
                .b(application.getContentResolver(), "com.oplus.ota.allow_download_under_roaming", true);
        feedbackActivityRegionMark = a_2
                .e(application.getContentResolver(), "com.oplus.ota.feedback_activity_region_mark");

        testingNotifyEnabled = a_2
                .b(application.getContentResolver(), "com.oplus.ota.upgrade_testing_notify", true);
        localInstallEnabled = a_2
                .b(application.getContentResolver(), "com.oplus.ota.local_install_enabled", false);
        isNumericVersion = a_2
                .b(application.getContentResolver(), "com.oplus.ota.numeric_version", false);
        isLocalUpdateApk = a_2
                .b(application.getContentResolver(), "com.oplus.ota.local_update_apk", false);
        isOccupyScreenSupported = a_2
                .b(application.getContentResolver(), "com.oplus.ota.occupy_screen_support", false);
        localeRefreshEnabled = a_2
                .b(application.getContentResolver(), "com.oplus.ota.locale_refresh", false);
        // Server settings come from Settings.Global directly, not through a_2.
        loadServer(application);

        long end = System.currentTimeMillis();
        // The cost covers the reads and loadServer only; for example start 1000 and end 1042 log
        // 42 ms, with the thread start, override and observer registration below falling outside
        // it.
        Logger.infoWithTag(TAG, "init currentTimeMillis : " + end + " ,cost time(ms) :" + (end - start));

        // Runs on its own thread; init2 does not wait for it, so it may still be running when
        // init2 returns.
        new Thread(new DeferredTask()).start();

        // Runs after the reads and loadServer so it works on the values just loaded.
        applyCustomizedAutoDownload(application);
        try {
            // A failed registration is logged and not rethrown, so init2 still completes with the
            // values read once.
            a_2.g(application.getContentResolver(), new AppFeatureObserver(application));
        } catch (Exception e) {
            Logger.errorWithTag(TAG, "appFeatureProvider register failed:" + e.toString());
        }
    }

    /**
     * Reads the update server's address and public key from Settings.Global.
     */
    public static void loadServer(Context context) {
        baseUrl = Settings.Global.getString(context.getContentResolver(), "com.oplus.ota.server_url");
        serverPublicKey = Settings.Global.getString(context.getContentResolver(), "com.oplus.ota.server_pubkey");
    }

    /**
     * Called after the app features changed: the server settings are read again and the derived
     * overrides applied to the new values.
     */
    public static void init(Context context) {
        // Only the server fields are read again; the values taken through a_2 keep what init2
        // stored.
        loadServer(context);
        // Because applyCustomizedAutoDownload remembers the last applied type, an unchanged
        // customizedAutoDownloadType writes nothing here; only the tablet override repeats.
        applyCustomizedAutoDownload(context);
    }

    /**
     * Re-reads nothing; it only logs the current field values.
     */
    public static void refresh() {
        printConfig();
    }

    /**
     * Writes customizedAutoDownloadType to the global auto_download_network_type setting at most
     * once per distinct value, using the stored already_customized_auto_download_type as memory,
     * then forces the tablet cellular choice. Example: type 2 with nothing stored (stored default
     * -1) writes 2 and stores 2; the next call finds 2 stored and skips.
     */
    public static void applyCustomizedAutoDownload(Context context) {
        // -1 means no customization. Before init2 runs the field is 0, not -1, so a call then
        // would treat 0 as a set value.
        if (customizedAutoDownloadType != -1) {
            int customizedAutoDownloadTypeOld = PersistentPrefStore.getInstance().
                    getInt(-1, "already_customized_auto_download_type");
            if (customizedAutoDownloadTypeOld != app.ota.core.ServerConfig.customizedAutoDownloadType) {
                // Only 0 to 3 is applied. A value such as 5 is logged and not stored, so the same
                // log repeats on every call.
                if (customizedAutoDownloadType >= 0 && customizedAutoDownloadType <= 3) {
                    Settings.Global.putInt(context.getContentResolver(), "auto_download_network_type",
                            customizedAutoDownloadType);
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(customizedAutoDownloadType, context);
                    // Stored only after the setting and the enhanced switch are written, so a
                    // throw before this line leaves the value to be applied again next time.
                    PersistentPrefStore.getInstance().putInt(customizedAutoDownloadType,
                            "already_customized_auto_download_type");
                    Logger.debugWithTag(TAG, "Change auto_download_network_type from "
                            + customizedAutoDownloadTypeOld + " to " + customizedAutoDownloadType);
                } else {
                    Logger.debugWithTag(TAG, "sCustomizedAutoDownloadType out of range!");
                }
            }
        }

        // Applied on every call, so on tablets it replaces any value read in init2.
        if (DeviceInfo.isTablet()) {
            cellularDownloadChoiceType = 3;
            Logger.debugWithTag(TAG, "choose wifi switch item :" + app.ota.core.ServerConfig.cellularDownloadChoiceType);
        }
    }

    /**
     * URLs and baseUrl are logged only when printLog is set; the other listed values always. Keys
     * such as pubkey and serverPublicKey are never logged here. Any exception is caught and
     * printed, so callers such as refresh never see it.
     */
    public static void printConfig() {
        try {

            long start = System.currentTimeMillis();
            Logger.infoWithTag(TAG, "printConfig currentTimeMillis : " + start);

            if (printLog) {
                Logger.infoWithTag(TAG, "com.oplus.ota.component_update_url" + " : " + componentUpdateUrl);
                Logger.infoWithTag(TAG, "com.oplus.ota.enterprise_url" + " : " + enterpriseUrl);
                Logger.infoWithTag(TAG, "com.oplus.ota.contributors_url" + " : " + contributorsUrl);
                Logger.infoWithTag(TAG, "com.oplus.ota.new_appointment_url" + " : " + newAppointmentUrl);
                Logger.infoWithTag(TAG, "com.oplus.ota.recruit_promote_url" + " : " + recruitPromoteUrl);
                Logger.infoWithTag(TAG, "com.oplus.ota.recruit_type_url" + " : " + recruitTypeUrl);
                Logger.infoWithTag(TAG, "com.oplus.ota.feedback_h5_url" + " : " + feedbackH5Url);
                Logger.infoWithTag(TAG, "com.oplus.ota.feedback_server_url" + " : " + feedbackServerUrl);
                Logger.infoWithTag(TAG, "com.oplus.ota.server_url" + " : " + baseUrl);
            }

            Logger.infoWithTag(TAG, "com.oplus.ota.show_appointment_entry" + " : " + showAppointmentEntry);
            Logger.infoWithTag(TAG, "com.oplus.ota.cellular_download_choice_type" + " : " + cellularDownloadChoiceType);
            Logger.infoWithTag(TAG, "com.oplus.ota.show_enterprise_update_entry" + " : " + showEnterpriseUpdateEntry);
            Logger.infoWithTag(TAG, "com.oplus.ota.allow_auto_download_under_wifi" + " : " + allowAutoDownloadUnderWifi);
            Logger.infoWithTag(TAG, "com.oplus.ota.later_button_exist" + " : " + laterButtonExist);
            Logger.infoWithTag(TAG, "com.oplus.ota.notify_low_memory" + " : " + notifyLowMemory);
            Logger.infoWithTag(TAG, "com.oplus.ota.show_version_type" + " : " + showVersionType);
            Logger.infoWithTag(TAG, "com.oplus.ota.allow_download_under_2g" + " : " + allowDownloadUnder2g);
            Logger.infoWithTag(TAG, "com.oplus.ota.show_confidential_version" + " : " + showConfidentialVersion);
            Logger.infoWithTag(TAG, "com.oplus.ota.questionnaire_support" + " : " + questionnaireSupport);
            Logger.infoWithTag(TAG, "com.oplus.ota.print_log" + " : " + printLog);
            Logger.infoWithTag(TAG, "com.oplus.ota.ab_streaming_enabled" + " : " + abStreamingEnabled);
            Logger.infoWithTag(TAG, "com.oplus.ota.hide_subversion" + " : " + hideSubversion);
            Logger.infoWithTag(TAG, "com.oplus.ota.use_gota" + " : " + useGota);
            Logger.infoWithTag(TAG, "com.oplus.ota.skin_thermal_threshold" + " : " + skinThermalThreshold);
            Logger.infoWithTag(TAG, "com.oplus.ota.customized_auto_download_type" + " : " + customizedAutoDownloadType);
            Logger.infoWithTag(TAG, "com.oplus.ota.compability_support" + " : " + compabilitySupport);
            Logger.infoWithTag(TAG, "com.oplus.ota.install_check_support" + " : " + installCheckSupport);
            Logger.infoWithTag(TAG, "com.oplus.ota.cellular_download_notice_string" + " : " + cellularDownloadNoticeString);
            Logger.infoWithTag(TAG, "com.oplus.ota.brand" + " : " + brand);
            Logger.infoWithTag(TAG, "com.oplus.ota.allow_download_under_roaming" + " : " + allowDownloadUnderRoaming);
            Logger.infoWithTag(TAG, "com.oplus.ota.feedback_activity_region_mark" + " : " + feedbackActivityRegionMark);

            long end = System.currentTimeMillis();
            Logger.infoWithTag(TAG, "printConfig currentTimeMillis : " + end + " ,cost time(ms) :" + (end - start));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
