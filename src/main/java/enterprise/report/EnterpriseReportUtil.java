/*
 * Sends enterprise OTA lifecycle events, such as update found, download start, pause, finish and
 * fail, install start, success and fail, page resume, button clicks, invalid code and rollback, to
 * StatisticsReporter under the "ota_enterprise_report" category. Each method builds a fresh
 * ArrayMap, fills the shared fields through putCommonFields, adds event-specific fields, logs the
 * map and reports it on the caller's thread. The have-update, download-fail, download-finish and
 * install-success events also queue a feedback runnable on the caller's ExecutorService. The
 * rollback event is guarded by a persisted EnterprisePrefs flag, so it is reported at most once
 * while that flag stays set.
 */
package enterprise.report;

import app.download.StringBuildHelper;

import android.content.Context;
import android.util.ArrayMap;

import com.oplus.otaui.enterprise.ui.EnterpriseBaseActivity;
import com.oplus.otaui.enterprise.ui.EnterpriseEntryActivity;
import com.oplus.otaui.enterprise.ui.PackageInfoActivity;

import java.util.concurrent.ExecutorService;

import ota.enterprise.EnterprisePrefs;

import ota.util.DeviceInfo;
import ota.util.Logger;
import reporter.StatisticsReporter;

import app.upgrade.UpgradeCodeUtil;

import ota.feedback.DownloadResultFeedbackRunnable;
import ota.feedback.EnterpriseCheckResultFeedbackRunnable;
import ota.feedback.InstallResultFeedbackRunnable;

public final class EnterpriseReportUtil {

    /**
     * Log tag passed to every StringBuildHelper.appendAndLog and Logger call in this class.
     */
    private static final String TAG = "EnterpriseOplusUpdateUtil";

    /**
     * Writes the current time as a decimal millisecond string. It adds the order id from
     * UpgradeCodeUtil only when nullOrderId is false: reportUpdateCheck passes true, and
     * reportActivityResume leaves the choice to its caller. The map is changed in place, and
     * existing keys are overwritten.
     */
    protected static void putCommonFields(boolean nullOrderId, ArrayMap<String, String> arrayMap) {
        arrayMap.put("timestamp", System.currentTimeMillis() + "");
        if (!nullOrderId) {
            arrayMap.put("order_id", UpgradeCodeUtil.getOrderId());
        }
    }

    /**
     * Reports first, then hands the check-result feedback to the pool. The pool must be usable,
     * because a shut-down ExecutorService rejects execute after the report has already been sent.
     */
    public static void reportHaveUpdate(Context context, ExecutorService threadPool) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota status have update : "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "ota_status_have_update", arrayMap);
        threadPool.execute(new EnterpriseCheckResultFeedbackRunnable(context));
    }

    public static void reportDownloadFail(Context context, ExecutorService threadPool,
        int errorCode) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        // Only -3 maps to the memory reason, and every other code falls through to the network
        // reason. For example, -3 gives "reason_memory_not_enough", while 0, 5 or -1 give
        // "reason_network_error".
        if (errorCode != -3) {
            arrayMap.put("ota_status_download_fail_reason",
                "reason_network_error");
        } else {
            arrayMap.put("ota_status_download_fail_reason",
                "reason_memory_not_enough");
        }
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota status download fail : "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "ota_status_download_fail", arrayMap);
        // The feedback receives the raw error code, not the reason string chosen above.
        threadPool.execute(new DownloadResultFeedbackRunnable(context, errorCode));
    }

    public static void reportDownloadFinish(Context context, ExecutorService threadPool) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota status download finish : "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "ota_status_download_finish", arrayMap);
        // Uses the same feedback runnable as the fail path, with the fixed code 1 in place of an
        // error code.
        threadPool.execute(new DownloadResultFeedbackRunnable(context, 1));
    }

    public static void reportInstallSuccess(Context context, ExecutorService threadPool) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        // Keys are written as system property names, and their values come from UpgradeCodeUtil at
        // report time.
        arrayMap.put("ro.build.custom.version.ota", UpgradeCodeUtil.getCustomOtaVersion());
        arrayMap.put("ro.custom.define.version", UpgradeCodeUtil.getCustomDefineVersion());
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota status install success: "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "ota_status_install_success", arrayMap);

        // Both versions come from DeviceInfo.getVersion() at call time, and toVersion only appends
        // "+Enterprise". For example, "V1" gives from "V1" and to "V1+Enterprise".
        String fromVersion = DeviceInfo.getVersion();
        String toVersion = StringBuildHelper.concatStrings(DeviceInfo.getVersion(), "+Enterprise");
        // The remaining constructor arguments are fixed: true, 0 and an empty string.
        threadPool.execute(new InstallResultFeedbackRunnable(context, fromVersion, toVersion, true, 0, ""));
    }

    /**
     * The caller's eventname serves as both the reported event id and part of the log text. The
     * nullOrderId argument decides whether order_id is included.
     */
    public static void reportActivityResume(EnterpriseBaseActivity activity, boolean nullOrderId, String eventname) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(nullOrderId, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap,
            StringBuildHelper.concatToBuilder("report enterprise ota activity:", eventname, " in onResume state: "), TAG);
        StatisticsReporter.report(activity, "ota_enterprise_report", eventname, arrayMap);
    }

    /**
     * Reports the agree click with timestamp and order id only, and queues no feedback.
     */
    public static void reportClickAgree(PackageInfoActivity activity) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota click agree: "), TAG);
        StatisticsReporter.report(activity, "ota_enterprise_report",
            "times_click_agree", arrayMap);
    }

    /**
     * Report-only event: no executor is involved, so everything runs on the caller's thread.
     */
    public static void reportDownloadPause(Context context) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota status download pause : "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "ota_status_download_pause", arrayMap);
    }

    /**
     * Report-only event, like reportDownloadPause.
     */
    public static void reportDownloadStart(Context context) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota status download start : "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "ota_status_download_start", arrayMap);
    }

    /**
     * Maps the error code to a fail reason. 1009 gives in_call, 1011 file_lost, 1015
     * install_fail_recovery, 10010 low_battery and 1017 ab_install_fail. The codes 1008 and 1012,
     * and every unlisted code, give file_broken.
     */
    public static void reportInstallFail(int errorCode, Context context) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        if (errorCode != 1008) {
            if (errorCode == 1009) {
                arrayMap.put("ota_status_install_fail_reason", "reason_in_call");
            } else if (errorCode == 1011) {
                arrayMap.put("ota_status_install_fail_reason", "reason_file_lost");
            } else if (errorCode != 1012) {
                if (errorCode != 1015) {
                    if (errorCode != 1017) {
                        if (errorCode != 10010) {
                            arrayMap.put("ota_status_install_fail_reason", "reason_file_broken");
                        } else {
                            arrayMap.put("ota_status_install_fail_reason", "reason_low_battery");
                        }
                    } else {
                        arrayMap.put("ota_status_install_fail_reason", "reason_ab_install_fail");
                        // Only for 1017: the A/B error code and retry count are read from two
                        // separate EnterprisePrefs instances, default to 0 when unset, and are
                        // stored as decimal strings.
                        arrayMap.put("ota_status_ab_install_fail_reason", String.valueOf(new EnterprisePrefs(context).getIntOrDefault(0, "ab_update_error_code")));
                        arrayMap.put("ota_status_ab_install_retry_times", String.valueOf(new EnterprisePrefs(context).getIntOrDefault(0, "ab_update_retry_times")));
                    }
                } else {
                    arrayMap.put("ota_status_install_fail_reason", "reason_install_fail_recovery");
                }
            } else {
                arrayMap.put("ota_status_install_fail_reason", "reason_file_broken");
            }
        } else {
            arrayMap.put("ota_status_install_fail_reason", "reason_file_broken");
        }
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota status install fail : "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "ota_status_install_fail", arrayMap);
    }

    public static void reportRollbackToOpenPlatform(Context context) {
        // Once the flag is true, later calls log and return without reporting.
        if (new EnterprisePrefs(context).getBooleanOrDefault("already_occupy_screen", false)) {
            Logger.d(TAG, "Already OccupyScreen return!");
            return;
        }
        // The flag is persisted before the report is built, so it stays set even if the reporting
        // that follows does not complete.
        new EnterprisePrefs(context).putBoolean("already_occupy_screen", true);
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota rollback to open platform: "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "times_rollback_to_open_platform", arrayMap);
    }

    public static void reportStartInstall(Context context) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota status start install : "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "ota_status_start_install", arrayMap);
    }

    /**
     * Passes true so the check-click event carries only a timestamp, with no order_id.
     */
    public static void reportUpdateCheck(EnterpriseEntryActivity activity) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(true, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota update check: "), TAG);
        StatisticsReporter.report(activity, "ota_enterprise_report",
            "times_click_check_update", arrayMap);
    }

    /**
     * Reports the invalid-code event with the common fields only.
     */
    public static void reportUpdateCodeInvalid(Context context) {
        ArrayMap<String, String> arrayMap = new ArrayMap();
        putCommonFields(false, arrayMap);
        StringBuildHelper.appendAndLog(arrayMap, new StringBuilder("report enterprise ota update code invalid : "), TAG);
        StatisticsReporter.report(context, "ota_enterprise_report",
            "times_update_code_invalid", arrayMap);
    }
}
