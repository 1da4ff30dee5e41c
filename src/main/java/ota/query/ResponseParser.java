/*
 * Turns update-server replies into local state. Each public parse method reads an OkHttp response
 * body once, checks the outer responseCode where it matters, and decrypts the body field through
 * decryptBody. It then writes the extracted values to DefaultPrefStore, PersistentPrefStore or
 * system settings, or returns them in a PackageListInfo. The main check, parseOTAUpdateResponse,
 * builds aligned per-package lists from full-update components, an optional COTA package and OPEX
 * packages, then asks resolveLocalUpdateState whether the reply repeats the version already
 * recorded; it either refreshes only display data and reminders, or resets local update state and
 * stores the new version. Reminder settings flow through updateRemoteRemindStrategy,
 * parseReminderStrategy and the two save methods, which share preference keys with the two clear
 * methods and with OtaStrategy; the shelf parsers read the shelf version that the SOTA-only branch
 * of the update check stored.
 */
package ota.query;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.download.PayloadDownloader;
import ota.strategy.OtaStrategy;
import cipher.CryptoCipher;
import b0.CryptoPool;
import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.opex.OpexPackageHelper;
import com.oplus.ota.service.OTAService;
import ota.util.AppConstants;
import ota.util.DeviceInfo;
import ota.util.Logger;
import ota.report.OtaReporter;
import app.settings.SettingsHelper;
import ota.AbUpdateManager;
import ota.AbUpdateUtils;
import app.sota.ShelfOtaUtils;
import cota.CotaManager;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and the log tag, so one call sees another's results only through
 * DefaultPrefStore, PersistentPrefStore, DbHelper, system settings or the objects it returns.
 */
public final class ResponseParser {

    private static final String TAG = "ResponseParser";

    /**
     * Removes the download reminder keys, including key_download_remind_version. With that key
     * gone, the next non-new-version reminder update finds no local version, so the server's
     * download strategy is saved again even if its version has not changed. The parse-result key
     * is not removed here, so saveDownloadRemindStrategy can write it before or after calling
     * this.
     */
    public static void clearDownloadReminderStrategy() {
        Logger.d(TAG, "clearDownloadReminderStrategy!");
        DefaultPrefStore.getInstance().removeKey("key_download_remind_count");
        DefaultPrefStore.getInstance().removeKey("upgrade_show_download_remind_time_interval");
        DefaultPrefStore.getInstance().removeKey("upgrade_download_notify_max_count");
        DefaultPrefStore.getInstance().removeKey("upgrade_show_download_dialog_max_count");
        DefaultPrefStore.getInstance().removeKey("key_download_remind_version");
        DefaultPrefStore.getInstance().removeKey("download_cycle_reminder_type");
        DefaultPrefStore.getInstance()
                .removeKey("download_cycle_reminder_interval");
    }

    /**
     * Install-side counterpart of clearDownloadReminderStrategy: once key_install_remind_version
     * is removed, the next reminder update with type 1 saves the server's install strategy again
     * whatever its version.
     */
    public static void clearInstallReminderStrategy() {
        Logger.d(TAG, "clearInstallReminderStrategy!");
        DefaultPrefStore.getInstance().removeKey("key_install_remind_count");
        DefaultPrefStore.getInstance().removeKey("upgrade_show_install_remind_time_interval");
        DefaultPrefStore.getInstance().removeKey("upgrade_show_install_dialog_max_count");
        DefaultPrefStore.getInstance().removeKey("upgrade_install_notify_max_count");
        DefaultPrefStore.getInstance().removeKey("key_install_remind_version");
        DefaultPrefStore.getInstance().removeKey("install_cycle_reminder_type");
        DefaultPrefStore.getInstance()
                .removeKey("install_cycle_reminder_interval");
    }

    /**
     * 保存下载提醒的次数与弹窗间隔
     */
    private static void saveDownloadRemindStrategy(ReminderStrategy responseInfo) {
        // Nothing is written unless the reply carried a download version. parseReminderStrategy
        // fills it only from the download block, so a reply without that block leaves the stored
        // download strategy untouched.
        if (TextUtils.isEmpty(responseInfo.remindDownloadVersion)) {
            return;
        }
        // 保存弹窗次数间隔
        String noticeTimes = joinIntervals(responseInfo.downloadNoticeInterval);
        // joinIntervals gives a comma list, or an empty string when the array is missing or holds
        // any non-positive or non-integer element, so a single bad element discards the whole
        // notice schedule.
        DefaultPrefStore.getInstance().writeValue("upgrade_download_notify_time_interval",
                noticeTimes);
        // putInt2 takes the value first and the key second. The count is the array length only
        // when the joined text is non-empty. For example, notice [3600, 7200] gives "3600,7200"
        // and count 2, while [3600, 0] gives "" and count 0.
        DefaultPrefStore.getInstance().putInt2(TextUtils.isEmpty(noticeTimes) ? 0 :
                (responseInfo.downloadNoticeInterval == null ? 0
                        : responseInfo.downloadNoticeInterval.length()), "upgrade_download_notify_max_count");
        // The pop array follows the same rule: for example [86400] is stored as "86400" with count
        // 1.
        String dialogTimes = joinIntervals(responseInfo.downloadDialogInterval);
        DefaultPrefStore.getInstance().writeValue("upgrade_show_download_dialog_time_interval",
                dialogTimes);
        DefaultPrefStore.getInstance()
                .putInt2(TextUtils.isEmpty(dialogTimes) ? 0 : (responseInfo.downloadDialogInterval
                        == null ? 0 : responseInfo.downloadDialogInterval.length()), "upgrade_show_download_dialog_max_count");
        // Dialog intervals come first in the merged list, then notice intervals; with the example
        // values above the merged text is "86400,3600,7200".
        String totalTimes = mergeIntervals(dialogTimes, noticeTimes);
        DefaultPrefStore.getInstance()
                .writeValue("upgrade_show_download_remind_time_interval", totalTimes);
        // Both counts are read back from the keys written just above and summed into the overall
        // maximum; with the example values this is 1 + 2 = 3.
        int remindCountWithNoticeOnly =
                DefaultPrefStore.getInstance().getIntOrDefault(-1, "upgrade_download_notify_max_count");
        int remindCountFromPopOnly =
                DefaultPrefStore.getInstance().getIntOrDefault(-1, "upgrade_show_download_dialog_max_count");
        // 保存下载的次数（所有提醒的次数）
        DefaultPrefStore.getInstance().putInt2((remindCountFromPopOnly + remindCountWithNoticeOnly),
                "upgrade_download_remind_max_count");
        // 保存下载的弹窗版本
        DefaultPrefStore.getInstance()
                .writeValue("key_download_remind_version", responseInfo.remindDownloadVersion);
        // 保存下载周期提醒类型
        DefaultPrefStore.getInstance()
                .writeValue("download_cycle_reminder_type", responseInfo.downloadCycleReminderType);
        // 保存下载周期提醒时间间隔
        DefaultPrefStore.getInstance().putInt2(responseInfo.downloadCycleReminderInterval,
                "download_cycle_reminder_interval");
        Logger.d(TAG, "saveDownloadRemindStrategy downloadNoticeIntervals = " + noticeTimes
                + ", downloadDialogIntervals = " + dialogTimes + ", downloadReminderVersion ="
                + responseInfo.remindDownloadVersion + ", downloadCycleReminderType = "
                + responseInfo.downloadCycleReminderType
                + ", downloadCycleReminderInterval = "
                + responseInfo.downloadCycleReminderInterval
                + ", downloadRemindIntervals = " + totalTimes);

        // The merged list is read back from the store and combined with OtaStrategy's
        // cycle-reminder check. The strategy counts as unusable only when there are no interval
        // reminders at all and the cycle reminder is not valid.
        String mergeIntervals =
                DefaultPrefStore.getInstance().readValue("upgrade_show_download_remind_time_interval", "");
        boolean isDownloadCycleReminderValid = OtaStrategy.isDownloadCycleReminderValid();
        // In the unusable case everything just written, including the version key, is removed and
        // the parse result becomes -1; otherwise it is 0. Because the version key is removed, a
        // later reply with the same server version will try the save again.
        if (TextUtils.isEmpty(mergeIntervals) && !isDownloadCycleReminderValid) {
            Logger.d(TAG, "download reminder strategy all parse failed! reset");
            clearDownloadReminderStrategy();
            DefaultPrefStore.getInstance().putInt2(-1, "download_reminder_strategy_parse_result");
        } else {
            DefaultPrefStore.getInstance().putInt2(0, "download_reminder_strategy_parse_result");
        }
    }

    /**
     * 保存安装提醒的次数与弹窗间隔
     */
    private static void saveInstallRemindStrategy(ReminderStrategy responseInfo) {
        // Nothing is written unless the reply's upgrade block carried a version; the install
        // fields come only from that block.
        if (TextUtils.isEmpty(responseInfo.remindInstallVersion)) {
            return;
        }
        // 储存弹窗次数
        String noticeTimes = joinIntervals(responseInfo.installNoticeInterval);
        // Same rule as the download side: any non-positive or non-integer element empties the
        // whole notice list, and its count is then 0.
        DefaultPrefStore.getInstance().writeValue("upgrade_install_notify_time_interval",
                noticeTimes);
        // Count of install notices, for example 2 for [600, 1200]; 0 whenever the joined text is
        // empty.
        DefaultPrefStore.getInstance().putInt2(TextUtils.isEmpty(noticeTimes) ? 0 :
                (responseInfo.installNoticeInterval == null ? 0
                        : responseInfo.installNoticeInterval.length()), "upgrade_install_notify_max_count");
        // Install pop intervals, joined with the same all-or-nothing rule as the notices.
        String dialogTimes = joinIntervals(responseInfo.installDialogInterval);
        DefaultPrefStore.getInstance()
                .writeValue("upgrade_show_install_dialog_time_interval", dialogTimes);
        DefaultPrefStore.getInstance().putInt2(TextUtils.isEmpty(dialogTimes) ? 0 :
                (responseInfo.installDialogInterval == null ? 0
                        : responseInfo.installDialogInterval.length()), "upgrade_show_install_dialog_max_count");
        // Dialog intervals come first, then notice intervals; for example "" and "600" merge to
        // "600", and "300" and "600" merge to "300,600".
        String totalTimes = mergeIntervals(dialogTimes, noticeTimes);
        DefaultPrefStore.getInstance()
                .writeValue("upgrade_show_install_remind_time_interval", totalTimes);
        // The counts are read back and summed into upgrade_install_remind_max_count, for example 1
        // pop plus 2 notices gives 3.
        int remindCountWithNoticeOnly =
                DefaultPrefStore.getInstance().getIntOrDefault(-1, "upgrade_install_notify_max_count");
        int remindCountFromPopOnly =
                DefaultPrefStore.getInstance().getIntOrDefault(-1, "upgrade_show_install_dialog_max_count");
        // 保存安装的提醒次数
        DefaultPrefStore.getInstance()
                .putInt2((remindCountFromPopOnly + remindCountWithNoticeOnly), "upgrade_install_remind_max_count");
        // 保存安装的弹窗版本
        DefaultPrefStore.getInstance()
                .writeValue("key_install_remind_version", responseInfo.remindInstallVersion);
        // 保存安装周期提醒类型
        DefaultPrefStore.getInstance()
                .writeValue("install_cycle_reminder_type", responseInfo.installCycleReminderType);
        // 保存安装周期提醒时间间隔
        DefaultPrefStore.getInstance().putInt2(responseInfo.installCycleReminderInterval,
                "install_cycle_reminder_interval");
        Logger.d(TAG, "saveInstallRemindStrategy installNoticeIntervals = " + noticeTimes
                + ", installDialogIntervals = " + dialogTimes + ", installReminderVersion ="
                + responseInfo.remindInstallVersion + ", installCycleReminderType = "
                + responseInfo.installCycleReminderType
                + ", installCycleReminderInterval = "
                + responseInfo.installCycleReminderInterval + ", installRemindIntervals = "
                + totalTimes);
        // 当所有的提醒都没有时间间隔且周期提醒无效时，重置安装提醒策略
        String mergeIntervals =
                DefaultPrefStore.getInstance().readValue("upgrade_show_install_remind_time_interval", "");
        // The cycle-reminder check belongs to OtaStrategy; it is combined with the merged list
        // read back just above.
        boolean isInstallCycleReminderValid = OtaStrategy.isInstallCycleReminderValid();
        // The -1 result is written before the clear here, unlike the download side.
        // clearInstallReminderStrategy does not remove that key, so the order does not change the
        // outcome.
        if (TextUtils.isEmpty(mergeIntervals) && !isInstallCycleReminderValid) {
            Logger.d(TAG, "install reminder strategy all parse failed! reset");
            DefaultPrefStore.getInstance().putInt2(-1, "install_reminder_strategy_parse_result");
            clearInstallReminderStrategy();
        } else {
            DefaultPrefStore.getInstance().putInt2(0, "install_reminder_strategy_parse_result");
        }
    }

    /**
     * Applies the server's reminderType. With updateAllRemindStrategy true, which
     * parseOTAUpdateResponse passes for a new version, all reminder state and the four per-channel
     * show counters are wiped first. Otherwise existing strategies are kept unless the server's
     * version for that side changed. Type -1 disables reminders, 0 clears the disable flag, and 1
     * clears it and loads the reminderValue block; any other type leaves things as the wipe, if
     * any, left them.
     */
    private static void updateRemoteRemindStrategy(Context context, JSONObject json,
            boolean updateAllRemindStrategy) {
        // The context is used only for this null check; a null context skips the whole update,
        // including the wipe for a new version.
        if (context == null) {
            return;
        }
        ReminderStrategy responseInfo = new ReminderStrategy();
        // A missing reminderType counts as 0, so a reply without reminder data clears the disable
        // flag.
        responseInfo.remindType = json.optInt("reminderType", 0);
        Logger.d(TAG, "updateRemoteRemindStrategy isDetectNewVersion = " + updateAllRemindStrategy
                + ", remindInfo.remindType = " + responseInfo.remindType);
        // 如果检测到新版本，更新所有提醒策略
        if (updateAllRemindStrategy) {
            clearDownloadReminderStrategy();
            clearInstallReminderStrategy();
            Logger.d("OTAStrategy", "clearDcsRemindCountCache!");
            // The four _dcs show counters are reset only in this new-version branch.
            DefaultPrefStore.getInstance().removeKey("show_install_dialog_count_dcs");
            DefaultPrefStore.getInstance().removeKey("show_install_notify_count_dcs");
            DefaultPrefStore.getInstance().removeKey("show_download_dialog_count_dcs");
            DefaultPrefStore.getInstance().removeKey("show_download_notify_count_dcs");
            // Both strategies are already cleared in this branch, so case -1 only sets the disable
            // flag and case 1 saves both sides without comparing versions.
            switch (responseInfo.remindType) {
                case -1:
                    Logger.d("OTAStrategy", "setDisableDownloadAndInstallRemind");
                    DefaultPrefStore.getInstance()
                            .putInt2(1, "key_disable_download_install_remind");
                    break;
                case 0:
                    OtaStrategy.clearDisableDownloadAndInstallRemind();
                    break;
                case 1:
                    OtaStrategy.clearDisableDownloadAndInstallRemind();
                    // parseReminderStrategy has to run before the saves, because the saves only
                    // read the fields it fills.
                    parseReminderStrategy(json, responseInfo);
                    saveDownloadRemindStrategy(responseInfo);
                    saveInstallRemindStrategy(responseInfo);
                    break;
                default:
                    break;
            }
        } else {
            // Without a new version the strategies survive unless the server says otherwise. Type
            // -1 clears both and disables, 0 clears any side that has a stored version, and 1
            // replaces a side only when its server version is non-empty and differs from the
            // stored one.
            switch (responseInfo.remindType) {
                case -1:
                    clearDownloadReminderStrategy();
                    clearInstallReminderStrategy();
                    Logger.d("OTAStrategy", "setDisableDownloadAndInstallRemind");
                    DefaultPrefStore.getInstance()
                            .putInt2(1, "key_disable_download_install_remind");
                    break;
                case 0:
                    OtaStrategy.clearDisableDownloadAndInstallRemind();
                    String downloadRemindVersionInLocal =
                            DefaultPrefStore.getInstance().getString("key_download_remind_version");
                    // Only a side that was saved before, and so has a stored version, is cleared.
                    if (!TextUtils.isEmpty(downloadRemindVersionInLocal)) {
                        clearDownloadReminderStrategy();
                    }
                    String installRemindVersionInLocal =
                            DefaultPrefStore.getInstance().getString("key_install_remind_version");
                    if (!TextUtils.isEmpty(installRemindVersionInLocal)) {
                        clearInstallReminderStrategy();
                    }
                    break;
                case 1:
                    OtaStrategy.clearDisableDownloadAndInstallRemind();
                    parseReminderStrategy(json, responseInfo);
                    // 保存下载提醒策略
                    String localDownloadVersion =
                            DefaultPrefStore.getInstance().getString("key_download_remind_version");
                    Logger.d(TAG, "updateRemoteRemindStrategy localDownloadVersion = "
                            + localDownloadVersion + ", remindInfo.remindDownloadVersion = "
                            + responseInfo.remindDownloadVersion);
                    // For example, with stored version "v1": server "v2" clears and saves, server
                    // "v1" keeps the stored schedule and counters, and an empty server version
                    // also keeps them. The clear before the save also drops
                    // key_download_remind_count, which the save does not write.
                    if (!TextUtils.isEmpty(responseInfo.remindDownloadVersion) && (
                            !responseInfo.remindDownloadVersion
                                    .equals(localDownloadVersion))) {
                        clearDownloadReminderStrategy();
                        saveDownloadRemindStrategy(responseInfo);
                    }
                    // 保存安装提醒策略
                    String localInstallVersion =
                            DefaultPrefStore.getInstance().getString("key_install_remind_version");
                    Logger.d(TAG, "updateRemoteRemindStrategy localInstallVersion = "
                            + localInstallVersion + ", responseInfo.remindInstallVersion = "
                            + responseInfo.remindInstallVersion);
                    // The same version rule applies to the install side, checked independently of
                    // the download side.
                    if (!TextUtils.isEmpty(responseInfo.remindInstallVersion) && (
                            !responseInfo.remindInstallVersion.equals(localInstallVersion))) {
                        clearInstallReminderStrategy();
                        saveInstallRemindStrategy(responseInfo);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies reminderValue into responseInfo: the download object feeds the download fields and
     * the upgrade object feeds the install fields. Missing strings become "" and missing numbers
     * become 0 through optString and optInt, while missing arrays stay null, which joinIntervals
     * treats as an empty schedule. Without reminderValue the fields keep ReminderStrategy's
     * initial values.
     */
    private static void parseReminderStrategy(JSONObject createResponse, ReminderStrategy responseInfo) {
        try {
            JSONObject reminderValue = createResponse.optJSONObject("reminderValue");
            if (reminderValue == null) {
                return;
            }
            Logger.i(TAG, "reminderValue =" + reminderValue);
            JSONObject downloadConfig = reminderValue.optJSONObject("download");
            if (downloadConfig != null) {
                responseInfo.downloadNoticeInterval = downloadConfig.optJSONArray("notice");
                responseInfo.downloadDialogInterval = downloadConfig.optJSONArray("pop");
                responseInfo.remindDownloadVersion = downloadConfig.optString("version");
                responseInfo.downloadCycleReminderType = downloadConfig.optString("cycleReminderType");
                responseInfo.downloadCycleReminderInterval = downloadConfig
                        .optInt("cycleReminderInterval");
            }
            JSONObject installConfig = reminderValue.optJSONObject("upgrade");
            if (installConfig != null) {
                responseInfo.installNoticeInterval = installConfig.optJSONArray("notice");
                responseInfo.installDialogInterval = installConfig.optJSONArray("pop");
                responseInfo.remindInstallVersion = installConfig.optString("version");
                responseInfo.installCycleReminderType = installConfig.optString("cycleReminderType");
                responseInfo.installCycleReminderInterval = installConfig
                        .optInt("cycleReminderInterval");
            }
        } catch (Exception e) {
            Logger.d(TAG, "Failed to parse reminder Strategy, throwing exception");
            e.printStackTrace();
        }
    }

    /**
     * 解析检测新版本下载结果
     */
    public static CheckDownResult parseCheckNewVersionDownResponse(ResponseBody response) {
        // The map is created first and handed to the result's constructor, then filled below.
        // Entries are keyed businessCode_versionCode; for example businessCode "A" with
        // versionCode "7" maps "A_7" to that entry's code.
        HashMap<String, String> checkDownMap = new HashMap<>();
        CheckDownResult resultInfo = new CheckDownResult(checkDownMap);
        // A missing body still yields a result object, so this method does not return null.
        if (response == null) {
            Logger.e(TAG, "parseCheckNewVersionDownResponse, HttpResponse is null.");
            return resultInfo;
        }
        try {
            // ResponseBody.string() reads and closes the body, so each parse method reads it once
            // and works on the returned text.
            String strResult = response.string();
            JSONObject json = new JSONObject(strResult);
            // Only responseCode 200 is decrypted; any other code returns the result with nothing
            // set. A failed decryption gives "", and the JSONObject constructor then throws into
            // the catch below.
            if (json.optInt("responseCode") == 200) {
                JSONObject createResponse = new JSONObject(decryptBody(json));
                Logger.d(TAG, "checkDown str: " + createResponse);
                JSONObject body = createResponse.optJSONObject("body");
                if (body == null) {
                    return resultInfo;
                }
                // A missing OTA flag counts as true and is stored as "0"; an explicit false is
                // stored as "1".
                resultInfo.setOtaCheckDownResult(body.optBoolean("OTA", true) ? "0" : "1");
                JSONArray opexArray = body.optJSONArray("opex");
                if (opexArray != null) {
                    for (int i = 0; i < opexArray.length(); i++) {
                        // optJSONObject returns null for a non-object element, so the next line
                        // throws; the catch then ends the loop, and the entries already added stay
                        // in the map.
                        JSONObject opexObject = opexArray.optJSONObject(i);
                        String businessCode = opexObject.optString("businessCode", "");
                        String versionCode = opexObject.optString("versionCode", "");
                        String code = opexObject.optString("code", "");
                        checkDownMap.put(businessCode + "_" + versionCode, code);
                    }
                }
                Logger.d(TAG, "opexCheckDownResultInfo str: " + checkDownMap);
            }
        } catch (Exception e) {
            Logger.d(TAG, "error occur when parsing json" + e);
            e.printStackTrace();
        }
        return resultInfo;
    }

    /**
     * 解析反馈结果
     */
    public static void parseFeedbackResponse(ResponseBody response) {
        // The decrypted body is not used; decryptBody only logs it in masked form. A missing body
        // or malformed JSON leads only to a log line or a stack trace.
        if (response == null) {
            Logger.e(TAG, "parseFeedbackResultContent, HttpResponse is null.");
            return;
        }
        try {
            String strResult = response.string();
            Logger.d(TAG, "parseFeedbackResultContent strResult=" + strResult);
            JSONObject json = new JSONObject(strResult);
            decryptBody(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测描述信息
     */
    public static DescriptionInfo parseOTADescriptionResponse(ResponseBody response, Context context) {
        // Returns null only for a missing body. Once parsing starts, descriptionInfo is returned
        // even if an exception stops the parse partway, so some of its fields may be empty.
        if (response == null) {
            Logger.e(TAG, "parseOTADescriptionResponse, HttpResponse is null.");
            return null;
        }

        DescriptionInfo descriptionInfo = new DescriptionInfo();
        try {
            String strResult = response.string();
            Logger.i(TAG, "parseOTADescriptionResponse strResult=" + strResult);
            JSONObject json = new JSONObject(strResult);
            JSONObject createResponse = new JSONObject(decryptBody(json));
            // description is filled from the url field; the same value is written to
            // new_description below.
            descriptionInfo.description = createResponse.optString("url");
            descriptionInfo.timestampH5 = createResponse.optString("timestampH5");
            descriptionInfo.versionTypeH5 = createResponse.optString("versionTypeH5");
            descriptionInfo.firstTitle = createResponse.optString("firstTitle");
            // url1 and url2 hold the timestampH5 and versionTypeH5 values again; they are what
            // gets written to new_timestamp_h5 and new_version_type.
            String url1 = createResponse.optString("timestampH5");
            String url2 = createResponse.optString("versionTypeH5");
            boolean betaTasteInTeract = createResponse.optBoolean("betaTasteInteract");
            String versionTypeId = createResponse.optString("versionTypeId");
            String recruitType = createResponse.optString("recruitType");
            // recruitType is stored against the device's current OTA version before any other
            // value from this reply is written.
            OtaCommonUtil.saveRecruitType(DeviceInfo.getOtaVersion(), recruitType);
            String panelUrl = createResponse.optString("panelUrl");
            String url = createResponse.optString("url");
            // gkaReq falls back to 0 when absent and is stored under gka_req_download below.
            int mValue = createResponse.optInt("gkaReq", 0);
            // The previous type id comes from PersistentPrefStore, where this method writes the
            // new one further down, so each call compares against the last description reply.
            String currentVersionTypeId = PersistentPrefStore.getInstance().getString("curVersionTypeId");
            // 版本类型在两类测试版之间切换或切出时，清除测试版标记
            if (!TextUtils.isEmpty(currentVersionTypeId) || !TextUtils.isEmpty(versionTypeId)) {
                // Decides whether to clear the closedBeta and publicBeta secure settings. When
                // both ids are empty nothing happens, and when only one is set both settings are
                // cleared. When both are set, the settings are kept if both ids are in the alpha
                // set, both are in the beta set, or neither is in either set; otherwise they are
                // cleared. For example, old id in the alpha set and new id in the beta set clears
                // them, and both ids in the beta set keeps them.
                if (!TextUtils.isEmpty(currentVersionTypeId) && !TextUtils.isEmpty(versionTypeId)) {
                    if ((!AppConstants.alphaVersionTypes.contains(currentVersionTypeId)
                            || !AppConstants.alphaVersionTypes.contains(versionTypeId)) && (
                            !AppConstants.betaVersionTypes.contains(currentVersionTypeId)
                                    || !AppConstants.betaVersionTypes.contains(versionTypeId))) {
                        // Reached only when the ids are neither both alpha nor both beta. Clearing
                        // still needs one of them to be in the alpha or beta set, so moving
                        // between two ids outside both sets changes nothing.
                        if (AppConstants.betaVersionTypes.contains(currentVersionTypeId)
                                || AppConstants.alphaVersionTypes.contains(currentVersionTypeId)
                                || AppConstants.betaVersionTypes.contains(versionTypeId)
                                || AppConstants.alphaVersionTypes.contains(versionTypeId)) {
                            Settings.Secure.putString(context.getContentResolver(), "closedBeta", "");
                            Settings.Secure.putString(context.getContentResolver(), "publicBeta", "");
                        }
                    }
                } else {
                    Settings.Secure.putString(context.getContentResolver(), "closedBeta", "");
                    Settings.Secure.putString(context.getContentResolver(), "publicBeta", "");
                }
            }

            // These four keys are written on every successful parse, before the install-state
            // check below rewrites some of them.
            DefaultPrefStore.getInstance().writeValue("panel_description", panelUrl);
            DefaultPrefStore.getInstance().writeValue("new_description", url);
            DefaultPrefStore.getInstance().writeValue("new_timestamp_h5", url1);
            DefaultPrefStore.getInstance().writeValue("new_version_type", url2);
            // Stored for the type-id comparison above on the next call.
            PersistentPrefStore.getInstance().writeValue("curVersionTypeId", versionTypeId);
            DefaultPrefStore.getInstance().putBoolean2("betaTasteInteract", betaTasteInTeract);

            JSONObject descJson = null;
            String poster = "";
            String video = "";
            try {
                // getString throws when movie is missing, so poster and video stay "" and are
                // still written, replacing any earlier poster or video.
                descJson = new JSONObject(createResponse.getString("movie"));
                video = descJson.optString("video");
                poster = descJson.optString("poster");
            } catch (Exception e) {
                Logger.d(TAG, "create json object movie error : " + e.getMessage());
            }

            DefaultPrefStore.getInstance().writeValue("poster", poster);
            DefaultPrefStore.getInstance().writeValue("video", video);
            DefaultPrefStore.getInstance().putInt2(mValue, "gka_req_download");
            DeviceInfo.getOtaVersion();
            OtaCommonUtil.prepareSwitchSettings();
            Logger.d("CommonUtil", "setSwitchSettings for daily ota version");
            // Applies fixed switch values when the device runs the version OtaCommonUtil reports
            // as the daily one, or when isDailyOtaVersion says so. A system setting is set to 1,
            // an auto-download network type of 3 is reset to 1, and night updates are turned on if
            // they were off.
            if (DeviceInfo.getOtaVersion().equals(OtaCommonUtil.getDailyOtaVersion()) || OtaCommonUtil.isDailyOtaVersion()) {
                Settings.System.putInt(context.getContentResolver(), "oplus_customize_cta_user_experience", 1);
                int autoDownload = Settings.Global
                        .getInt(context.getContentResolver(), "auto_download_network_type", 1);
                // Only the exact value 3 is rewritten; every other network type is left as it is.
                if (3 == autoDownload) {
                    Settings.Global.putInt(context.getContentResolver(),
                            "auto_download_network_type", 1);
                    // After the global setting is written, the new value is also saved and synced
                    // through OtaCommonUtil.
                    OtaCommonUtil.saveAutoDownloadNetworkType(1, context);
                    OtaCommonUtil.syncAutoDownloadNetworkType(1, context);
                }
                // The night flag is written through Settings.Global and through SettingsHelper's
                // writer. When it was off and update_state is 6 or 12, the install alarm is
                // planned again: scheduled if OtaStrategy allows updates at night, and cancelled
                // otherwise.
                if (Settings.Global.getInt(context.getContentResolver(), "can_update_at_night", 0) == 0) {
                    Settings.Global.putInt(context.getContentResolver(), "can_update_at_night", 1);
                    SettingsHelper.GlobalSettingsWriter.putInt(context.getContentResolver(), "can_update_at_night", 1);
                    int status = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
                    Logger.d("CommonUtil", "status =  " + status);
                    if (status == 6 || status == 12) {
                        if (OtaStrategy.isAtNightUpdateAllowed(context)) {
                            OtaStrategy.scheduleAutoInstallPowerOnAlarm(context, "at_night_install_entry");
                        } else {
                            OtaStrategy.cancelDelayAutoInstallAlarm(context);
                        }
                    }
                }
            }
            // update_state is read again because the daily-version block keeps its copy in a
            // nested scope. new_firstTitle is written only in a pending-install state; the other
            // three keys are rewritten there with the same values as above, and refreshDescription
            // receives true.
            int status = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
            if (OTAService.pendingInstallStates.contains(status)) {
                //待安装状态，保存描述信息
                DefaultPrefStore.getInstance().writeValue("new_firstTitle", descriptionInfo.firstTitle);
                DefaultPrefStore.getInstance().writeValue("new_description", descriptionInfo.description);
                DefaultPrefStore.getInstance()
                        .writeValue("new_timestamp_h5", descriptionInfo.timestampH5);
                DefaultPrefStore.getInstance()
                        .writeValue("new_version_type", descriptionInfo.versionTypeH5);
                OtaCommonUtil.refreshDescription(context, true);
            } else {
                OtaCommonUtil.refreshDescription(context, false);
            }
        } catch (Exception e) {
            Logger.e(TAG, "error occur while parsing description response");
            e.printStackTrace();
        }

        return descriptionInfo;
    }

    /**
     * 反馈下载
     */
    public static void parseOTADownloadFeedbackResponse(ResponseBody response) {
        // As in parseFeedbackResponse, the decrypted body is only logged and is not otherwise
        // used.
        if (response == null) {
            Logger.e(TAG, "parseOTADownloadFeedbackResponse, HttpResponse is null.");
            return;
        }
        try {
            String strResult = response.string();
            JSONObject json = new JSONObject(strResult);
            Logger.d(TAG, "parseOTADownloadFeedbackResponse strResult=" + strResult);
            decryptBody(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析检测新版本返回的结果
     */
    public static PackageListInfo parseOTAUpdateResponse(ResponseBody response, Context context, boolean mIsAppTaste) {
        // Returns null for a missing body, a non-200 code, a refused or unparsable update, or a
        // reply with no packages. It returns packageListInfo early for a SOTA-only reply and for
        // an already-recorded version, with resultCode set by that path. mIsAppTaste only decides
        // whether an accepted version is also recorded under newTasteOtaVersion.
        if (response == null) {
            Logger.e(TAG, "parseOTAUpdateResponse, ResponseBody is null.");
            return null;
        }
        // Every package added below appends one entry to each per-package list: names, versions,
        // ids, types, sizes, md5s, urls, manual urls and the three streaming lists. Index i
        // therefore describes the same package in all of them, and any new kind of package has to
        // append to every list.
        PackageListInfo packageListInfo = new PackageListInfo();
        try {
            String strResult = response.string();
            Logger.d(TAG, "parseOTAUpdateResponse strResult=" + strResult);
            JSONObject json = new JSONObject(strResult);
            String errorStr = null;
            int responseCode = json.optInt("responseCode");
            // Only a 200 reply is decrypted. Other codes go to the else branch, where the error
            // message, the check cycle and the black-limit case are handled.
            if (responseCode == 200) {
                JSONObject createResponse = new JSONObject(decryptBody(json));
                // 保存检测周期
                saveCheckCycleDate(context, createResponse, false);
                String newOtaVer = createResponse.optString("otaVersion");
                String newVersionTypeH5 = createResponse.optString("versionTypeH5");
                String versionTypeId = createResponse.optString("versionTypeId");
                String sotaString = createResponse.optString("sota");
                // A reply with SOTA data and no otaVersion is a shelf-only update. It never
                // reaches component parsing and returns packageListInfo without any package
                // entries, bypassing the final non-empty check.
                if (!TextUtils.isEmpty(sotaString) && TextUtils.isEmpty(newOtaVer)) {
                    // 仅有SOTA更新
                    JSONObject sotaJson = new JSONObject(sotaString);
                    String sotaName = sotaJson.optString("sotaName");
                    String sotaVersion = sotaJson.optString("sotaVersion");
                    String sotaVersionPath = sotaJson.optString("sotaVersionPath");
                    // moduleMap is nested JSON text. An absent field reads as "", which makes this
                    // constructor throw; the outer catch takes over, and the method ends with
                    // null.
                    JSONObject moduleMap = new JSONObject(sotaJson.optString("moduleMap"));
                    String apkList = moduleMap.optString("apk");
                    String opexList = moduleMap.optString("opex");
                    int sotaParamFlag = sotaJson.optInt("isNightUpdate");
                    String sotaNightUpdateContent = "";
                    // Bit 0 of isNightUpdate decides whether night-update text is kept. With the
                    // bit set, as in 1 or 3, the content stays ""; with it clear, as in 0 or 2,
                    // nightUpdateContent is read.
                    if ((sotaParamFlag & 0x0001) != 0x0001) {
                        sotaNightUpdateContent = sotaJson.optString("nightUpdateContent");
                    }
                    String h5Link = sotaJson.optString("url");
                    String panelLink = sotaJson.optString("panel");
                    Logger.d(TAG, "h5Link : " + h5Link);
                    Logger.d(TAG, "panelLink : " + panelLink);
                    // The log map pairs each raw value with its OtaCommonUtil.maskForLog form,
                    // which Logger.dMasked uses when it prints the SOTA text.
                    HashMap<String, String> sotaLog = new HashMap<>();
                    sotaLog.put(sotaVersionPath, OtaCommonUtil.maskForLog(sotaVersionPath));
                    sotaLog.put(sotaVersion, OtaCommonUtil.maskForLog(sotaVersion));
                    Logger.dMasked(TAG, "sota: " + sotaString, sotaLog);
                    // isSotaUpdate is set before the early return below, so both shelf outcomes
                    // carry it.
                    packageListInfo.isSotaUpdate = true;
                    int sotaUpdateState = DefaultPrefStore.getInstance().getInt("update_state");
                    // When update_state is one of the secondary type codes and compareVersionPath
                    // returns 1 for the stored path against the new one, resultCode becomes 1.
                    // After the shared fields below are written, the method then returns without
                    // clearing anything.
                    if (AppConstants.secondaryTypeCodes.contains(sotaUpdateState)
                            && 1 == ShelfOtaUtils.compareVersionPath(
                            DefaultPrefStore.getInstance().getString("new_shelf_version_path_array"), sotaVersionPath)) {
                        Logger.d(TAG, "same shelf version, skip second stage");
                        packageListInfo.resultCode = 1;
                    }
                    // pre_new_version_name takes the shelf version stored by the previous reply,
                    // before new_shelf_version is overwritten further down.
                    String preShelfVersion = DefaultPrefStore.getInstance().getString("new_shelf_version");
                    DefaultPrefStore.getInstance().putString2("pre_new_version_name", preShelfVersion);
                    DefaultPrefStore.getInstance().putString2("night_update_content", sotaNightUpdateContent);
                    DefaultPrefStore.getInstance().putInt2(sotaParamFlag, "param_flag");
                    DefaultPrefStore.getInstance().putString2("shelf_main_ui_url", h5Link);
                    DefaultPrefStore.getInstance().putString2("shelf_panel_url", panelLink);
                    if (packageListInfo.resultCode == 1) {
                        return packageListInfo;
                    }
                    // From here on the reply is a new shelf version. The previous update's info,
                    // downloaded files and alarms are cleared before the new shelf name, version,
                    // path and module lists are stored.
                    OtaCommonUtil.clearUpdateInfo(context);
                    OtaCommonUtil.clearDownloadFiles(context, true);
                    OtaCommonUtil.clearUpdateAlarms(context);
                    DefaultPrefStore.getInstance().putString2("new_shelf_name", sotaName);
                    DefaultPrefStore.getInstance().putString2("new_shelf_version", sotaVersion);
                    DefaultPrefStore.getInstance().putString2("night_update_content", sotaNightUpdateContent);
                    DefaultPrefStore.getInstance().putInt2(sotaParamFlag, "param_flag");
                    DefaultPrefStore.getInstance().putString2("new_shelf_version_path_array", sotaVersionPath);
                    DefaultPrefStore.getInstance().putString2("new_shelf_apk_list_array", apkList);
                    DefaultPrefStore.getInstance().putString2("new_shelf_opex_list_array", opexList);
                    DefaultPrefStore.getInstance().putString2("shelf_main_ui_url", h5Link);
                    DefaultPrefStore.getInstance().putString2("shelf_panel_url", panelLink);
                    return packageListInfo;
                }

                //获取版本的具体信息
                JSONArray itemList;
                String newRomVer;
                String newSecurityPatch;
                String newVendorPatch;
                String newTimestampH5;
                String newDescription;
                String panelDescription;
                String newAndVerStr1;
                String newColorosVersion1;
                int noticeType;
                int paramFlag;
                int gkaReq;
                try {
                    // components is read as text and parsed again; a missing field gives "" and a
                    // JSONException, which the catch at the end turns into null.
                    itemList = new JSONArray(createResponse.optString("components"));
                    // The device's current versions are read now and stored as the old_ values
                    // only if the reply turns out to be a new version.
                    String romVer = DeviceInfo.getOtaVersion();
                    String newAddVer = DeviceInfo.getAndroidVersion();
                    String colorOsVer = OtaCommonUtil.getColorOsVersion();
                    newRomVer = createResponse.optString("versionName");
                    newAndVerStr1 = createResponse.optString("androidVersion");
                    newColorosVersion1 = createResponse.optString("colorOSVersion");
                    boolean isSecretFromServerJson = createResponse.optBoolean("isSecret", false);
                    String newAndVerStrReal = createResponse.optString("realAndroidVersion");
                    String newColorosVersionReal = createResponse.optString("realOsVersion");
                    String newOtaVerReal = createResponse.optString("realOtaVersion");
                    // Each real value falls back to its plain counterpart when absent; for
                    // example, an empty realOtaVersion takes otaVersion.
                    if (TextUtils.isEmpty(newOtaVerReal)) {
                        newOtaVerReal = newOtaVer;
                    }
                    if (TextUtils.isEmpty(newAndVerStrReal)) {
                        newAndVerStrReal = newAndVerStr1;
                    }
                    if (TextUtils.isEmpty(newColorosVersionReal)) {
                        newColorosVersionReal = newColorosVersion1;
                    }
                    String newRomVerReal = createResponse.optString("realVersionName");
                    if (TextUtils.isEmpty(newRomVerReal)) {
                        newRomVerReal = newRomVer;
                    }
                    // The reply's id is stored as new_otaVersion_id for a new version and as
                    // pre_new_ota_version_id when the version changes.
                    String newOtaVersionId = createResponse.optString("id");
                    newTimestampH5 = createResponse.optString("timestampH5");
                    String recruitType = createResponse.optString("recruitType");
                    Logger.d(TAG, "newtimestampH5_Upd : " + newTimestampH5);
                    Logger.d(TAG, "recruitType : " + recruitType);

                    // description is nested JSON text; without it the constructor throws, and the
                    // method returns null.
                    JSONObject descJson = new JSONObject(createResponse.optString("description"));
                    newDescription = descJson.optString("url");
                    panelDescription = descJson.optString("panelUrl");
                    String shareContent = descJson.optString("share");
                    String newFirstTitle = descJson.optString("firstTitle");
                    // Line breaks are removed from the title before it is stored.
                    if (!TextUtils.isEmpty(newFirstTitle)) {
                        newFirstTitle = newFirstTitle.replaceAll("\n", "");
                    }
                    paramFlag = createResponse.optInt("paramFlag");
                    String nightUpdateContent = "";
                    // Same bit 0 rule as for SOTA: the night-update text is read only when bit 0
                    // of paramFlag is clear.
                    if ((paramFlag & 0x0001) != 0x0001) {
                        nightUpdateContent = createResponse.optString("nightUpdateContent");
                    }
                    noticeType = createResponse.optInt("noticeType");
                    newSecurityPatch = createResponse.optString("securityPatch");
                    newVendorPatch = createResponse.optString("securityPatchVendor");
                    gkaReq = createResponse.optInt("gkaReq", 0);
                    // The reply's Android version is refused unless OtaCommonUtil supports it, the
                    // check is bypassed, or the OTA version is whitelisted. A refusal is reported
                    // with -13 and 10 and returns null before any update data is written.
                    if (!OtaCommonUtil.isAndroidVersionSupported(newAndVerStr1)
                            && !OtaCommonUtil.isUpgradeCheckBypassed()
                            && !OtaCommonUtil.isWhitelistedVersion(newOtaVer)) {
                        OtaReporter.reportCheckFailure(context, -13, 10);
                        return null;
                    }
                    JSONArray updateComponentNameArray = new JSONArray();
                    // An empty components array ends the check with null, even when COTA or OPEX
                    // data is present, because those are parsed only later.
                    if (itemList.length() == 0) {
                        Logger.e(TAG, "No components update!");
                        return null;
                    }

                    // 检查payload格式
                    boolean skipAbCheckForApkPatchPayload = false;
                    for (int i = 0; i < itemList.length(); i++) {
                        try {
                            JSONObject componentChild = itemList.getJSONObject(i);
                            String componentVersion = componentChild.optString("componentVersion");
                            packageListInfo.componentVersions.add(componentVersion);
                            packageListInfo.componentIds.add(componentChild.optString("componentId"));
                            // componentPackets is nested JSON text. getLong throws when size is
                            // missing, and the catch below turns that failure, or any other in
                            // this loop, into null for the whole reply.
                            JSONObject componentPackets = new JSONObject(componentChild.optString("componentPackets"));
                            int componentPacketsType = componentPackets.optInt("type");
                            packageListInfo.componentTypes.add(componentPacketsType);
                            packageListInfo.componentSizes.add(componentPackets.getLong("size"));
                            String md5 = componentPackets.optString("md5");
                            packageListInfo.md5s.add(md5 == null ? "" : md5.trim());
                            packageListInfo.urls.add(componentPackets.optString("url"));
                            packageListInfo.manualUrls.add(componentPackets.optString("manualUrl"));
                            // saveStreamingInfoData adds one entry to each streaming list, empty
                            // when the packet has no VAB data, which keeps them the same length as
                            // the lists filled above.
                            saveStreamingInfoData(componentPackets, packageListInfo);
                            String componentName = componentChild.optString("componentName");
                            // For example, name "system", version "V2" and type 0 give
                            // "system_V2_patch"; any other type gives "system_V2_all".
                            packageListInfo.componentNames.add(componentName
                                    + "_" + componentVersion + (componentPacketsType == 0 ? "_patch" : "_all"));
                            // The plain name and version pairs are collected apart from the
                            // suffixed names and stored as key_target_component_info for a new
                            // version.
                            JSONObject updateJsonItem = new JSONObject();
                            updateJsonItem.put("componentName", componentName);
                            updateJsonItem.put("componentVersion", componentVersion);
                            updateComponentNameArray.put(updateJsonItem);
                            // Only a component named my_manifest decides whether the payload
                            // premise check is skipped; if several appear, the last one wins.
                            if ("my_manifest".equals(componentName)) {
                                skipAbCheckForApkPatchPayload = isPredetectDisabled(componentPackets);
                            }
                        } catch (Exception e) {
                            Logger.d(TAG, "json modules error");
                            return null;
                        }
                    }
                    // AbUpdateManager.checkPremise must return 0 for the check to go on. Any other
                    // value is reported with its reason, the previous update's info, files and
                    // alarms are cleared, and null is returned.
                    if (!skipAbCheckForApkPatchPayload) {
                        int accessRet = AbUpdateManager.getInstance().checkPremise();
                        if (accessRet != 0) {
                            Logger.d(TAG, "check payload premise failed return, reason:" + accessRet);
                            OtaReporter.reportCheckFailureWithReason(context, -44, 10, accessRet);
                            OtaCommonUtil.clearUpdateInfo(context);
                            OtaCommonUtil.clearDownloadFiles(context, true);
                            OtaCommonUtil.clearUpdateAlarms(context);
                            return null;
                        }
                    } else {
                        Logger.d(TAG, "jump the payload premise");
                    }
                    // A version that OtaCommonUtil marks as skipped, checked by its real version,
                    // ends the check with null and no report.
                    if (OtaCommonUtil.isSkippedVersion(newOtaVerReal)) {
                        return null;
                    }
                    //判断Google版本大小， 如果本机的版本比检测到的大， 就不更新
                    String localSecurityPatch = DeviceInfo.getSecurityPatch();
                    // The reply's security patch must not be older than the device's, and then the
                    // same holds for the vendor patch. A failure reports -23 or -24 respectively
                    // and returns null.
                    if (OtaCommonUtil.isPatchNotOlder(newSecurityPatch, localSecurityPatch)) {
                        String localVendorPatch = DeviceInfo.getVendorSecurityPatch();
                        //判断Vendor版本, 如果本机的版本比检测到的大，就不更新
                        if (OtaCommonUtil.isPatchNotOlder(newVendorPatch, localVendorPatch)) {
                            JSONObject jsonMovie = null;
                            String poster = "";
                            String video = "";
                            try {
                                // Here movie sits inside the description object, whereas the
                                // description reply has it at top level; a missing movie leaves
                                // poster and video empty.
                                jsonMovie = new JSONObject(
                                        descJson.getString("movie"));
                                poster = jsonMovie.optString("poster");
                                video = jsonMovie.optString("video");
                            } catch (Exception e) {
                                Logger.d(TAG, "create json object movie error : " + e.getMessage());
                            }
                            int checkUpdateState =
                                    DefaultPrefStore.getInstance().getInt("update_state");
                            // COTA is considered only on builds that are not virtual A/B SAU and
                            // that support it for the real Android version, and only while
                            // update_state is below 2. hasCotaUpdate then decides from the cota
                            // text whether its package is new.
                            boolean isCotaPackageUpdate = false;
                            //判断是否存在Cota的包
                            if (!AbUpdateUtils.isVirtualAbSau() && OtaCommonUtil.isCotaSupported(context, newAndVerStrReal)) {
                                //升级状态小于2时才检查Cota
                                if (checkUpdateState < 2) {
                                    //取出Cota的信息
                                    String cota = createResponse.optString("cota");
                                    if (!TextUtils.isEmpty(cota)) {
                                        isCotaPackageUpdate = CotaManager.hasCotaUpdate(cota);
                                    } else {
                                        Logger.d(TAG, "not include cota info.");
                                    }
                                } else {
                                    Logger.d(TAG, "ota is downloading, not to update cota.");
                                }
                            } else {
                                Logger.d(TAG, "this is streaming update project or is not cross Android version, not support cota.");
                            }
                            // The COTA package joins the lists with type 11. It uses patchMd5 as
                            // both id and md5, and downUrl for both urls; a parse error here
                            // returns null for the whole reply.
                            if (isCotaPackageUpdate) {
                                try {
                                    String cotaInfo = createResponse.optString("cota");
                                    JSONObject cotaString = new JSONObject(cotaInfo);
                                    packageListInfo.componentVersions.add(cotaString.optString("cotaVersionName"));
                                    packageListInfo.componentIds.add(cotaString.optString("patchMd5"));
                                    packageListInfo.componentTypes.add(11);
                                    packageListInfo.componentSizes.add(cotaString.optLong("patchSize"));
                                    packageListInfo.urls.add(cotaString.optString("downUrl"));
                                    packageListInfo.manualUrls.add(cotaString.optString("downUrl"));
                                    packageListInfo.md5s.add(cotaString.optString("patchMd5"));
                                    packageListInfo.componentNames.add(cotaString.optString("cotaPackageName"));
                                    packageListInfo.streamingProperties.add("");
                                    packageListInfo.streamingExtraParams.add("");
                                    packageListInfo.streamingHeaders.add("");
                                } catch (Exception e) {
                                    Logger.e(TAG, "parse cota failed:" + e.toString());
                                    return null;
                                }
                            }
                            // parseOpexPackages appends the OPEX packages to the lists and
                            // compares their ids with the last accepted set; an empty opex field
                            // gives ERROR.
                            String mOpexInfo = createResponse.optString("opex", "");
                            Logger.d(TAG, "opexInfo: " + mOpexInfo);
                            OpexPackageHelper.OpexIdCompareResult opexIdCompareResult =
                                    parseOpexPackages(packageListInfo, mOpexInfo);
                            JSONObject descFeatures = null;
                            String newUpgradeInviteH5Url = "";
                            String newUpgradeInviteH5Message = "";
                            try {
                                // features is optional; when it is present but cannot be parsed,
                                // the invite url and message stay empty and parsing goes on.
                                if (createResponse.has("features") && !createResponse.isNull("features")) {
                                    descFeatures = new JSONObject(createResponse.getString("features"));
                                    Logger.i(TAG, "newUpgradeInviteH5Info=" + descFeatures);
                                    newUpgradeInviteH5Url = descFeatures.optString("url");
                                    newUpgradeInviteH5Message = descFeatures.optString("message");
                                }
                            } catch (Exception e) {
                                Logger.d(TAG, "create jsonObject UpgradeInviteH5Info error : " + e.getMessage());
                            }
                            boolean isRecruit = createResponse.optBoolean("isRecruit", false);
                            // The previously recorded OTA version, which resolveLocalUpdateState
                            // compares with newOtaVer.
                            String lastRecordNewRomVer = DefaultPrefStore.getInstance().getString("new_otaVersion");
                            // updateFlags is read before the display fields are written and is
                            // used only when the version is unchanged.
                            int updateFlags = OtaCommonUtil.getUpdateFlags();
                            HashMap<String, String> log = new HashMap<>();
                            log.put(newOtaVer, OtaCommonUtil.maskForLog(newOtaVer));
                            log.put(lastRecordNewRomVer, OtaCommonUtil.maskForLog(lastRecordNewRomVer));
                            // These display fields are written for both a repeated and a new
                            // version, so a repeat reply still refreshes texts, media and flags.
                            // pre_new_version_name receives the version recorded before this
                            // reply.
                            DefaultPrefStore.getInstance().putString2("pre_new_version_name", lastRecordNewRomVer);
                            DefaultPrefStore.getInstance().putString2("new_description", newDescription);
                            DefaultPrefStore.getInstance().putString2("panel_description", panelDescription);
                            DefaultPrefStore.getInstance().putString2("new_version_type", newVersionTypeH5);
                            DefaultPrefStore.getInstance().putString2("versionTypeId", versionTypeId);
                            DefaultPrefStore.getInstance().putString2("new_timestamp_h5", newTimestampH5);
                            DefaultPrefStore.getInstance().putString2("poster", poster);
                            DefaultPrefStore.getInstance().putString2("video", video);
                            DefaultPrefStore.getInstance().putString2("new_firstTitle", newFirstTitle);
                            DefaultPrefStore.getInstance().putInt2(noticeType, "noticeType");
                            DefaultPrefStore.getInstance().putString2("night_update_content", nightUpdateContent);
                            DefaultPrefStore.getInstance().putString2("upgrade_invite_h5_url", newUpgradeInviteH5Url);
                            DefaultPrefStore.getInstance().putString2("upgrade_invite_h5_message", newUpgradeInviteH5Message);
                            DefaultPrefStore.getInstance().putString2("recruitType", recruitType);
                            DefaultPrefStore.getInstance().putBoolean2("is_recruit", isRecruit);
                            DefaultPrefStore.getInstance().putInt2(paramFlag, "param_flag");
                            DefaultPrefStore.getInstance().putString2("realOtaVersion", newOtaVerReal);
                            DefaultPrefStore.getInstance().putInt2(gkaReq, "gka_req_download");
                            // opexIdSetTemp and the opex texts are read back from what
                            // parseOpexPackages wrote; when this reply had no opex data they hold
                            // what an earlier reply left. They are copied to the committed keys
                            // only for a new version.
                            Set<String> temp = new HashSet<>();
                            Set<String> mOpexIdSet = DefaultPrefStore.getInstance()
                                    .readObject("opexIdSetTemp", temp);

                            String opexTitle = DefaultPrefStore.getInstance().getStringOrDefault("opexTitle", "");
                            String opexContent = DefaultPrefStore.getInstance().getStringOrDefault("opexContent", "");
                            String opexVersionName = DefaultPrefStore.getInstance().getStringOrDefault("opexVersionName", "");

                            Logger.dMasked(TAG, "newOtaVer: " + newOtaVer + " and lastRecordNewVer: " + lastRecordNewRomVer
                                    + " ,state=" + checkUpdateState
                                    + " hasCotaPackageUpdate :" + isCotaPackageUpdate
                                    + " opexIdCompareResult " + opexIdCompareResult, log);
                            // resolveLocalUpdateState returns true when the reply repeats the
                            // version already in progress. False means a new update, which resets
                            // local state and stores everything below.
                            if (!resolveLocalUpdateState(packageListInfo, newOtaVer,
                                    lastRecordNewRomVer, isCotaPackageUpdate,
                                    opexIdCompareResult)) {
                                // Old info, files and alarms go first. Reminders are then reset
                                // with updateAllRemindStrategy true, which wipes every stored
                                // reminder counter before the new strategy is applied.
                                OtaCommonUtil.clearUpdateInfo(context);
                                OtaCommonUtil.clearDownloadFiles(context, true);
                                OtaCommonUtil.clearUpdateAlarms(context);
                                updateRemoteRemindStrategy(context, createResponse,
                                        true);
                                // 保存新旧版本信息
                                DefaultPrefStore.getInstance().putString2("old_otaVersion", romVer);
                                DefaultPrefStore.getInstance().putString2("old_androidVersion", newAddVer);
                                DefaultPrefStore.getInstance().putString2("old_colorosVersion", colorOsVer);
                                // The ROM version is stored as formatted by
                                // OtaCommonUtil.formatRomVersion, while realRomVersion keeps the
                                // unformatted fallback value.
                                DefaultPrefStore.getInstance().putString2("new_romVer", OtaCommonUtil.formatRomVersion(newRomVer));
                                DefaultPrefStore.getInstance().putString2("new_androidVersion", newAndVerStr1);
                                DefaultPrefStore.getInstance().putString2("new_colorosVersion", newColorosVersion1);
                                DefaultPrefStore.getInstance().putBoolean2("isSecret", isSecretFromServerJson);
                                DefaultPrefStore.getInstance().putString2("realAndroidVersion", newAndVerStrReal);
                                DefaultPrefStore.getInstance().putString2("realOsVersion", newColorosVersionReal);
                                DefaultPrefStore.getInstance().putString2("realOtaVersion", newOtaVerReal);
                                DefaultPrefStore.getInstance().putString2("realRomVersion", newRomVerReal);
                                DefaultPrefStore.getInstance().putString2("new_otaVersion_id", newOtaVersionId);
                                DefaultPrefStore.getInstance().putString2("share_content", shareContent);
                                DefaultPrefStore.getInstance().putString2("new_description", newDescription);
                                DefaultPrefStore.getInstance().putString2("panel_description", panelDescription);
                                DefaultPrefStore.getInstance().putInt2(paramFlag, "param_flag");
                                DefaultPrefStore.getInstance().putInt2(noticeType, "noticeType");
                                DefaultPrefStore.getInstance().putString2("night_update_content", nightUpdateContent);
                                DefaultPrefStore.getInstance().putString2("google_patch_version", newSecurityPatch);
                                DefaultPrefStore.getInstance().putString2("vendor_patch_version", newVendorPatch);
                                DefaultPrefStore.getInstance().putString2("new_otaVersion", newOtaVer);
                                // update_state is set to 1 together with the new version;
                                // parseShelfOtaResponse writes the same value when it accepts
                                // shelf modules.
                                DefaultPrefStore.getInstance().putInt2(1, "update_state");
                                DefaultPrefStore.getInstance().putString2("new_timestamp_h5", newTimestampH5);
                                DefaultPrefStore.getInstance().putString2("new_version_type", newVersionTypeH5);
                                DefaultPrefStore.getInstance().putString2("versionTypeId", versionTypeId);
                                DefaultPrefStore.getInstance().putString2("recruitType", recruitType);
                                DefaultPrefStore.getInstance().putString2("poster", poster);
                                DefaultPrefStore.getInstance().putString2("video", video);
                                DefaultPrefStore.getInstance().putString2("new_firstTitle", newFirstTitle);
                                DefaultPrefStore.getInstance().putString2("upgrade_invite_h5_url", newUpgradeInviteH5Url);
                                DefaultPrefStore.getInstance().putString2("upgrade_invite_h5_message", newUpgradeInviteH5Message);
                                DefaultPrefStore.getInstance().putString2("key_target_component_info", updateComponentNameArray.toString());
                                DefaultPrefStore.getInstance().putBoolean2("is_recruit", isRecruit);
                                DefaultPrefStore.getInstance().putInt2(gkaReq, "gka_req_download");
                                // On virtual A/B SAU builds the payload metadata download starts
                                // at once with the new package list.
                                if (AbUpdateUtils.isVirtualAbSau()) {
                                    new PayloadDownloader(context, packageListInfo).downloadMetadata(false);
                                }

                                // The stored COTA info is replaced only when the COTA package was
                                // added to the lists above.
                                if (isCotaPackageUpdate) {
                                    CotaManager.clearCotaInfo();
                                    CotaManager.saveCotaInfo(createResponse.optString("cota"));
                                }
                                // Committing opexIdSet here makes the next reply's
                                // parseOpexPackages compare against this accepted set.
                                DefaultPrefStore.getInstance().writeObject("opexIdSet", mOpexIdSet);
                                DefaultPrefStore.getInstance().putString2("opexTitle", opexTitle);
                                DefaultPrefStore.getInstance().putString2("opexContent", opexContent);
                                DefaultPrefStore.getInstance().putString2("opexVersionName", opexVersionName);

                                if (mIsAppTaste) {
                                    //记录灰度上一次检测的OTA版本号
                                    PersistentPrefStore.getInstance().putString2("newTasteOtaVersion", newOtaVerReal);
                                }

                                // pre_new_ota_version and its time change only when the version
                                // differs from the recorded one, so repeated checks of one version
                                // keep its first detection time.
                                String recodeNewSwVer = PersistentPrefStore.getInstance().getString("pre_new_ota_version");
                                if (!TextUtils.isEmpty(newOtaVer) && !newOtaVer.equals(recodeNewSwVer)) {
                                    //记录检测OTA版本号
                                    PersistentPrefStore.getInstance().putString2("pre_new_ota_version_id", newOtaVersionId);
                                    PersistentPrefStore.getInstance().putString2("pre_new_ota_version", newOtaVer);
                                    PersistentPrefStore.getInstance().putLong2("check_new_ota_version_time",
                                            System.currentTimeMillis());
                                }
                            } else {
                                // For the same version, reminders are updated without the wipe,
                                // and handleUnchangedVersion gets the update flags and paramFlag.
                                // packageListInfo is returned with resultCode 1 or 2.
                                updateRemoteRemindStrategy(context, createResponse, false);
                                OtaCommonUtil.handleUnchangedVersion(context, updateFlags, paramFlag);
                                return packageListInfo;
                            }
                        } else {
                            Logger.log("The current version of Vendor Patch is higher than the detected version, return null!");
                            OtaReporter.reportCheckFailure(context, -24, 10);
                            return null;
                        }
                    } else {
                        Logger.log("The current version of Google Patch is higher than the detected version, return null!");
                        OtaReporter.reportCheckFailure(context, -23, 10);
                        return null;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "error occur when parsing json");
                    e.printStackTrace();
                    return null;
                }
            } else {
                // getString throws when errMsg is missing; the outer catch then skips the cycle
                // and black-limit handling.
                errorStr = json.getString("errMsg");
                Logger.d(TAG, "parseOTAUpdateResponse errorStr = " + errorStr);
                // For error replies the check cycle sits in the encrypted body, so body=true makes
                // saveCheckCycleDate decrypt it first.
                saveCheckCycleDate(context, json, true);
                // Only the exact errMsg "black limit" triggers OtaCommonUtil.handleBlackLimit.
                if ("black limit".equals(errorStr)) {
                    OtaCommonUtil.handleBlackLimit(context);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "error occur when parsing json");
            e.printStackTrace();
        }
        // Reached after a new-version parse, a non-200 reply or an exception; only a list with at
        // least one component name is returned.
        if (packageListInfo != null && packageListInfo.componentNames != null
                && packageListInfo.componentNames.size() > 0) {
            return packageListInfo;
        } else {
            Logger.d(TAG, "check update error, parseOTAUpdateResponse return null");
            return null;
        }
    }

    /**
     * Appends one type-20 entry per opex package that has an info object, with
     * businessCode_versionCode as its id, and classifies the new id set against opexIdSet. ERROR
     * is returned without writing anything when opexInfo is empty or has no opexPackage array. For
     * example, with a last set {A_1, B_2}: new {A_1, B_2} gives IS_SAME_LIST, new {A_1} gives
     * HAS_OPEX_ID_DOWN, and new {A_1, C_3} gives HAS_NEW_OPEX_ID.
     */
    private static OpexPackageHelper.OpexIdCompareResult parseOpexPackages(PackageListInfo packageListInfo,
            String opexInfo) throws JSONException {
        HashSet<String> newOpexIdSet = new HashSet<>();
        OpexPackageHelper.OpexIdCompareResult result = OpexPackageHelper.OpexIdCompareResult.ERROR;
        if (!TextUtils.isEmpty(opexInfo)) {
            JSONObject opexJson = new JSONObject(opexInfo);
            String opexTitle = opexJson.optString("title");
            String opexContent = opexJson.optString("content");
            String opexVersionName = opexJson.optString("opexVersionName");
            JSONArray opexPackages = opexJson.optJSONArray("opexPackage");
            if (opexPackages == null) {
                return result;
            }
            for (int i = 0; i < opexPackages.length(); i++) {
                JSONObject opexPackage = opexPackages.optJSONObject(i);
                // Elements that are not objects, or have no info object, are skipped without
                // adding to any list.
                if (opexPackage != null) {
                    String businessCode = opexPackage.optString("businessCode", "");
                    JSONObject packageInfo = opexPackage.optJSONObject("info");
                    if (packageInfo != null) {
                        String versionCode = packageInfo.optString("versionCode", "");
                        String opexId = businessCode + "_" + versionCode;
                        // Missing size, hash or urls default to 0 and "", so a package can be
                        // listed with size 0 and no url.
                        Long imgSize = packageInfo.optLong("imgSize", 0L);
                        String imgHash = packageInfo.optString("imgHash", "");
                        String autoUrl = packageInfo.optString("autoUrl", "");
                        String manualUrl = packageInfo.optString("manualUrl", "");
                        // Duplicate ids collapse into one set member, but each duplicate still
                        // adds its own list entries.
                        newOpexIdSet.add(opexId);
                        packageListInfo.componentNames.add(businessCode);
                        packageListInfo.componentVersions.add(versionCode);
                        packageListInfo.componentTypes.add(20);
                        packageListInfo.componentSizes.add(imgSize);
                        packageListInfo.md5s.add(imgHash == null ? "" : imgHash.trim());
                        packageListInfo.urls.add(autoUrl);
                        packageListInfo.manualUrls.add(manualUrl);
                        packageListInfo.componentIds.add(opexId);
                        packageListInfo.streamingProperties.add("");
                        packageListInfo.streamingExtraParams.add("");
                        packageListInfo.streamingHeaders.add("");
                    }
                }
            }
            // The last accepted set comes from opexIdSet, which parseOTAUpdateResponse writes only
            // for a new version.
            Set<String> lastRecordOpexIdSet = DefaultPrefStore.getInstance().readObject("opexIdSet", new HashSet<>());
            int newSize = newOpexIdSet.size();
            int lastSize = lastRecordOpexIdSet.size();
            Logger.d("OpexPackageHelper", "lastRecordOpexIdSet " + lastRecordOpexIdSet + ", newOpexIdSet " + newOpexIdSet);
            // containsAll asks whether every new id was already accepted. An empty new set is
            // contained in any set, so it gives IS_SAME_LIST when the last set is also empty and
            // HAS_OPEX_ID_DOWN otherwise.
            if (lastRecordOpexIdSet.containsAll(newOpexIdSet)) {
                if (lastSize == newSize) {
                    result = OpexPackageHelper.OpexIdCompareResult.IS_SAME_LIST;
                } else if (lastSize > newSize) {
                    result = OpexPackageHelper.OpexIdCompareResult.HAS_OPEX_ID_DOWN;
                } else {
                    result = OpexPackageHelper.OpexIdCompareResult.HAS_NEW_OPEX_ID;
                }
            } else {
                result = OpexPackageHelper.OpexIdCompareResult.HAS_NEW_OPEX_ID;
            }
            Logger.d(TAG, "OpexIdCompareResult " + result);
            // The set is written to the temp key, not to opexIdSet; parseOTAUpdateResponse commits
            // it only for a new version.
            DefaultPrefStore.getInstance().writeObject("opexIdSetTemp", newOpexIdSet);
            DefaultPrefStore.getInstance().writeValue("opexTitle", opexTitle);
            DefaultPrefStore.getInstance().writeValue("opexContent", opexContent);
            DefaultPrefStore.getInstance().writeValue("opexVersionName", opexVersionName);
        }
        return result;
    }

    /**
     * Returns -1 when the body is missing or empty or cannot be parsed or decrypted, 1 when
     * questionnaireEnable is true, and 0 when it is false or absent. responseCode is not checked.
     */
    public static int parseQuestionnaireResponse(ResponseBody response) {
        int ret = -1;
        if (response == null) {
            Logger.e(TAG, "parseQuestionnaireResponse, HttpResponse is null.");
            return ret;
        }
        String entity = null;
        try {
            entity = response.string();
            if(TextUtils.isEmpty(entity)){
                Logger.e(TAG, "parseQuestionnaireResponse, body is null.");
                return ret;
            }
            Logger.d(TAG, "parseQuestionnaireResponse entity = " + entity);
            JSONObject json = new JSONObject(entity);
            JSONObject createResponse = new JSONObject(decryptBody(json));
            boolean questionnaireEnable = createResponse.optBoolean("questionnaireEnable", false);
            ret = questionnaireEnable ? 1 : 0;
        } catch (Exception e) {
            Logger.d(TAG, "parseQuestionnaireResponse error occur when parsing json");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns true only for a 200 reply whose decrypted body parses, after storing the shelf main
     * UI url, the panel url and the version type.
     */
    public static boolean parseShelfOtaDescriptionResponse(ResponseBody response) {
        boolean ret = false;
        if (response == null) {
            Logger.e(TAG, "parseShelfOtaDescriptionResponse, HttpResponse is null.");
            return ret;
        }
        String entity = null;
        try {
            entity = response.string();
            if(TextUtils.isEmpty(entity)){
                Logger.e(TAG, "parseShelfOtaDescriptionResponse, entity is null.");
                return ret;
            }
            Logger.d(TAG, "parseShelfOtaDescriptionResponse entity = " + entity);
            JSONObject json = new JSONObject(entity);
            int responseCode = json.optInt("responseCode");
            if (responseCode == 200) {
                JSONObject createResponse = new JSONObject(decryptBody(json));
                String url = createResponse.optString("url");
                String panelUrl = createResponse.optString("panel");
                String versionTypeH5 = createResponse.optString("versionTypeH5");

                DefaultPrefStore.getInstance().writeValue("shelf_main_ui_url", url);
                DefaultPrefStore.getInstance().writeValue("shelf_panel_url", panelUrl);
                DefaultPrefStore.getInstance().writeValue("new_version_type", versionTypeH5);
                ret = true;
            } else {
                String errorStr = json.optString("errMsg");
                Logger.d(TAG, "parseShelfOtaDescriptionResponse errorStr = " + errorStr);
            }
        } catch (Exception e) {
            Logger.d(TAG, "parseShelfOtaDescriptionResponse error occur when parsing json");
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * A lighter form of parseOTAUpdateResponse for the taste check. It applies the same refusal
     * checks, fills only componentNames, and on success stores the raw reply text as
     * taste_version_data instead of writing update state. Failures are reported through
     * reportCheckFailureWithReason with reason 0.
     */
    public static PackageListInfo parseTasteOTAUpdateResponse(ResponseBody response, Context context) {
        if (response == null) {
            Logger.e(TAG, "parseTasteOTAUpdateResponse, ResponseBody is null.");
            return null;
        }
        PackageListInfo packageListInfo = new PackageListInfo();
        try {
            String strResult = response.string();
            Logger.d(TAG, "parseTasteOTAUpdateResponse strResult=" + strResult);
            JSONObject json = new JSONObject(strResult);
            String errorStr = null;
            int responseCode = json.optInt("responseCode");
            if (responseCode == 200) {
                JSONObject createResponse = new JSONObject(decryptBody(json));
                // 保存检测周期
                saveCheckCycleDate(context, createResponse, false);
                String newOtaVer = createResponse.optString("otaVersion");
                String sotaString = createResponse.optString("sota");
                // SOTA-only replies return at once with isSotaUpdate set and no names, bypassing
                // the final check.
                if (!TextUtils.isEmpty(sotaString) && TextUtils.isEmpty(newOtaVer)) {
                    packageListInfo.isSotaUpdate = true;
                    return packageListInfo;
                }
                String newAndVerStr = createResponse.optString("androidVersion");
                TextUtils.isEmpty(createResponse.optString("realOtaVersion"));

                // Same Android-version refusal as the main parse: supported, bypassed or
                // whitelisted, or else null after a -13 report.
                if (!OtaCommonUtil.isAndroidVersionSupported(newAndVerStr) && !OtaCommonUtil.isUpgradeCheckBypassed()
                        && !OtaCommonUtil.isWhitelistedVersion(newOtaVer)) {
                    OtaReporter.reportCheckFailureWithReason(context, -13, 10, 0);
                    return null;
                }

                //获取版本的具体信息
                JSONArray itemList;
                String newAndVerStrReal;
                String newSecurityPatch;
                String newVendorPatch;
                int gkaReq;
                try {
                    itemList = new JSONArray(createResponse.optString("components"));
                    if (itemList.length() == 0) {
                        Logger.e(TAG, "No components update!");
                        return null;
                    }

                    // 检查payload格式
                    boolean skipAbCheckForApkPatchPayload = false;
                    // Only names are collected here, with the same _patch and _all suffix rule,
                    // and the my_manifest packet again decides whether the premise check is
                    // skipped.
                    for (int i = 0; i < itemList.length(); i++) {
                        try {
                            JSONObject componentChild = itemList.getJSONObject(i);
                            String componentVersion = componentChild.optString("componentVersion");
                            JSONObject componentPackets = new JSONObject(componentChild.optString("componentPackets"));
                            int componentPacketsType = componentPackets.optInt("type");
                            String componentName = componentChild.optString("componentName");
                            packageListInfo.componentNames.add(componentName
                                    + "_" + componentVersion + (componentPacketsType == 0 ? "_patch" : "_all"));
                            if ("my_manifest".equals(componentName)) {
                                skipAbCheckForApkPatchPayload = isPredetectDisabled(componentPackets);
                            }
                        } catch (Exception e) {
                            Logger.d(TAG, "json modules error");
                            return null;
                        }
                    }
                    if (!skipAbCheckForApkPatchPayload) {
                        int accessRet = AbUpdateManager.getInstance().checkPremise();
                        if (accessRet != 0) {
                            Logger.d(TAG, "check payload premise failed return, reason:" + accessRet);
                            OtaReporter.reportCheckFailureWithReason(context, -44, 10, accessRet);
                            OtaCommonUtil.clearUpdateInfo(context);
                            OtaCommonUtil.clearDownloadFiles(context, true);
                            OtaCommonUtil.clearUpdateAlarms(context);
                            return null;
                        }
                    } else {
                        Logger.d(TAG, "jump the payload premise");
                    }
                    //判断Google版本大小， 如果本机的版本比检测到的大， 就不更新
                    String localSecurityPatch = DeviceInfo.getSecurityPatch();
                    newSecurityPatch = createResponse.optString("securityPatch");
                    newVendorPatch = createResponse.optString("securityPatchVendor");
                    gkaReq = createResponse.optInt("gkaReq", 0);
                    if (OtaCommonUtil.isPatchNotOlder(newSecurityPatch, localSecurityPatch)) {
                        String localVendorPatch = DeviceInfo.getVendorSecurityPatch();
                        //判断Vendor版本, 如果本机的版本比检测到的大，就不更新
                        if (OtaCommonUtil.isPatchNotOlder(newVendorPatch, localVendorPatch)) {
                            // Here a missing update_state reads as -1, which is below 2 and so
                            // lets the COTA check run.
                            int checkUpdateState =
                                    DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
                            newAndVerStrReal = createResponse.optString("realAndroidVersion");
                            //判断是否存在Cota的包
                            if (!AbUpdateUtils.isVirtualAbSau() && OtaCommonUtil.isCotaSupported(context, newAndVerStrReal)) {
                                //升级状态小于2时才检查Cota
                                if (checkUpdateState < 2) {
                                    //取出Cota的信息
                                    String cota = createResponse.optString("cota");
                                    if (!TextUtils.isEmpty(cota)) {
                                        JSONObject cotaString;
                                        boolean isCotaPackageUpdate = CotaManager.hasCotaUpdate(cota);
                                        if (isCotaPackageUpdate) {
                                            try {
                                                String cotaInfo = createResponse.optString("cota");
                                                cotaString = new JSONObject(cotaInfo);
                                                // Only the COTA package name is added, since this
                                                // method fills no other list.
                                                packageListInfo.componentNames.add(cotaString.optString("cotaPackageName"));
                                            } catch (Exception e) {
                                                Logger.e(TAG, "parse cota failed:" + e.toString());
                                                return null;
                                            }
                                        }
                                    } else {
                                        Logger.d(TAG, "not include cota info.");
                                    }
                                } else {
                                    Logger.d(TAG, "ota is downloading, not to update cota.");
                                }
                            } else {
                                Logger.d(TAG, "this is streaming update project or is not cross Android version, not support cota.");
                            }
                            // taste版本数据保存
                            DefaultPrefStore.getInstance().writeValue("taste_version_data", strResult);
                            DefaultPrefStore.getInstance().putInt2(gkaReq, "gka_req_download");
                        } else {
                            Logger.log("The current version of Vendor Patch is higher than the detected version, return null!");
                            OtaReporter.reportCheckFailureWithReason(context, -24, 10, 0);
                            return null;
                        }
                    } else {
                        Logger.log("The current version of Google Patch is higher than the detected version, return null!");
                        OtaReporter.reportCheckFailureWithReason(context, -23, 10, 0);
                        return null;
                    }
                } catch (Exception e) {
                    // An exception here is only logged. The final check still returns
                    // packageListInfo when names were added before it.
                    Logger.e(TAG, "error occur when parsing json " + e);
                }
            } else {
                // As in the main parse, a missing errMsg throws here and skips the cycle and
                // black-limit handling.
                errorStr = json.getString("errMsg");
                Logger.d(TAG, "parseTasteOTAUpdateResponse errorStr = " + errorStr);
                saveCheckCycleDate(context, json, true);
                if ("black limit".equals(errorStr)) {
                    OtaCommonUtil.handleBlackLimit(context);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "error occur when parsing json " + e);
        }
        if (packageListInfo != null && packageListInfo.componentNames != null
                && packageListInfo.componentNames.size() > 0) {
            return packageListInfo;
        } else {
            Logger.d(TAG, "check update error, parseOTAUpdateResponse return null");
            return null;
        }
    }

    /**
     * Returns true only when the decrypted body text is "true" in any letter case, as
     * Boolean.parseBoolean reads it. The "" that a failed decryption yields gives false, and
     * responseCode is not checked.
     */
    public static boolean parseShelfOtaDownResponse(ResponseBody response) {
        boolean ret = false;
        if (response == null) {
            Logger.e(TAG, "parseShelfOtaDownResponse, HttpResponse is null.");
            return ret;
        }
        String entity = null;
        try {
            entity = response.string();
            Logger.e(TAG, "parseShelfOtaDownResponse checkDown str: " + entity);
            JSONObject json = new JSONObject(entity);
            ret = Boolean.parseBoolean(decryptBody(json));
        } catch (Exception e) {
            Logger.d(TAG, "error occur when parsing json");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds the module list for a shelf update from the apk and opex arrays in moduleMap. Each
     * entry appends to the component lists and to the sota-only lists together. Returns null when
     * the body is missing or empty, moduleMap is absent, both arrays are absent, or no module was
     * added.
     */
    public static PackageListInfo parseShelfOtaResponse(ResponseBody response) {
        if (response == null) {
            Logger.e(TAG, "parseShelfOtaResponse, HttpResponse is null.");
            return null;
        }

        PackageListInfo packageListInfo = new PackageListInfo();
        try {
            String entity = response.string();
            if (TextUtils.isEmpty(entity)) {
                Logger.e(TAG, "parseShelfOtaResponse, entity is null.");
                return null;
            }

            Logger.d(TAG, "parseShelfOtaResponse entity = " + entity);
            JSONObject json = new JSONObject(entity);
            int responseCode = json.optInt("responseCode");
            if (responseCode == 200) {
                // As elsewhere, a failed decryption yields "", which makes this constructor throw
                // into the catch at the end.
                JSONObject createResponse = new JSONObject(decryptBody(json));
                long totalSize = createResponse.optLong("size");
                String multiInstallList = createResponse.optString("multiInstall");
                String originMultiInstallList = createResponse.optString("originMultiInstall");
                String newVersionTypeH5 = createResponse.optString("versionTypeH5");
                Logger.d(TAG, "totalSize : " + totalSize);
                Logger.d(TAG, "multiInstall : " + multiInstallList);
                Logger.d(TAG, "originMultiInstall : " + originMultiInstallList);
                Logger.d(TAG, "newVersionType : " + newVersionTypeH5);
                JSONObject moduleMap = createResponse.optJSONObject("moduleMap");
                if (moduleMap == null) {
                    return null;
                }

                JSONArray apkArray = moduleMap.optJSONArray("apk");
                JSONArray opexArray = moduleMap.optJSONArray("opex");
                // Either array may be missing, but not both.
                if (apkArray == null && opexArray == null) {
                    return null;
                }

                JSONArray updateComponentNameArray = new JSONArray();
                if (apkArray != null) {
                    HashMap<String, String> log = new HashMap<>();
                    for (int i = 0; i < apkArray.length(); i++) {
                        JSONObject apkObject = apkArray.optJSONObject(i);
                        String sotaName = apkObject.optString("sotaName");
                        String sotaVersion = apkObject.optString("sotaVersion");
                        String moduleName = apkObject.optString("moduleName");
                        long moduleVersion = apkObject.optLong("moduleVersion");
                        long moduleRequestVersion = apkObject.optLong("moduleRequestVersion");
                        int updateType = apkObject.optInt("type");
                        long size = apkObject.optLong("size");
                        String md5 = apkObject.optString("md5");
                        long sizeAll = apkObject.optLong("sizeAll");
                        String md5All = apkObject.optString("md5All");
                        String autoUrl = apkObject.optString("url");
                        String manualUrl = apkObject.optString("manualUrl");

                        packageListInfo.sotaNames.add(sotaName);
                        packageListInfo.sotaVersions.add(sotaVersion);
                        packageListInfo.sotaModuleRequestVersions.add(String.valueOf(moduleRequestVersion));
                        packageListInfo.componentNames.add(moduleName);
                        packageListInfo.componentVersions.add(String.valueOf(moduleVersion));
                        // apk entries get type 31 when the reply's type is 0 and 30 otherwise;
                        // opex entries below use 41 and 40 in the same way.
                        packageListInfo.componentTypes.add(updateType == 0 ? 31 : 30);
                        packageListInfo.componentSizes.add(size);
                        packageListInfo.md5s.add(md5 == null ? "" : md5.trim());
                        packageListInfo.sotaSizesAll.add(sizeAll);
                        packageListInfo.sotaMd5sAll.add(md5All == null ? "" : md5All.trim());
                        packageListInfo.urls.add(autoUrl);
                        packageListInfo.manualUrls.add(manualUrl);
                        // Ids are moduleName_moduleVersion; for example, module "m" at version
                        // 1002 gives "m_1002".
                        packageListInfo.componentIds.add(moduleName + "_" + moduleVersion);
                        packageListInfo.streamingProperties.add("");
                        packageListInfo.streamingExtraParams.add("");
                        packageListInfo.streamingHeaders.add("");
                        // sotaFlags and sotaExtras2 receive -1 and "" for every entry, so they
                        // stay as long as the other lists.
                        packageListInfo.sotaFlags.add(-1);
                        packageListInfo.sotaExtras2.add("");

                        log.put(sotaVersion, OtaCommonUtil.maskForLog(sotaVersion));

                        JSONObject updateJsonItem = new JSONObject();
                        updateJsonItem.put("sotaVersion", sotaVersion);
                        updateJsonItem.put("moduleName", moduleName);
                        updateJsonItem.put("moduleVersion", moduleVersion);
                        updateComponentNameArray.put(updateJsonItem);
                    }
                    Logger.dMasked(TAG, "apkArray: " + apkArray, log);
                }

                if (opexArray != null) {
                    HashMap<String, String> log = new HashMap<>();
                    for (int i = 0; i < opexArray.length(); i++) {
                        JSONObject opexObject = opexArray.optJSONObject(i);
                        String sotaName = opexObject.optString("sotaName");
                        String sotaVersion = opexObject.optString("sotaVersion");
                        String moduleName = opexObject.optString("moduleName");
                        long moduleVersion = opexObject.optLong("moduleVersion");
                        long moduleRequestVersion = opexObject.optLong("moduleRequestVersion");
                        int updateType = opexObject.optInt("type");
                        long size = opexObject.optLong("size");
                        String md5 = opexObject.optString("md5");
                        long sizeAll = opexObject.optLong("sizeAll");
                        String md5All = opexObject.optString("md5All");
                        String autoUrl = opexObject.optString("url");
                        String manualUrl = opexObject.optString("manualUrl");

                        packageListInfo.sotaNames.add(sotaName);
                        packageListInfo.sotaVersions.add(sotaVersion);
                        packageListInfo.sotaModuleRequestVersions.add(String.valueOf(moduleRequestVersion));
                        packageListInfo.componentNames.add(moduleName);
                        packageListInfo.componentVersions.add(String.valueOf(moduleVersion));
                        packageListInfo.componentTypes.add(updateType == 0 ? 41 : 40);
                        packageListInfo.componentSizes.add(size);
                        packageListInfo.md5s.add(md5 == null ? "" : md5.trim());
                        packageListInfo.sotaSizesAll.add(sizeAll);
                        packageListInfo.sotaMd5sAll.add(md5All == null ? "" : md5All.trim());
                        packageListInfo.urls.add(autoUrl);
                        packageListInfo.manualUrls.add(manualUrl);
                        packageListInfo.componentIds.add(moduleName + "_" + moduleVersion);
                        packageListInfo.streamingProperties.add("");
                        packageListInfo.streamingExtraParams.add("");
                        packageListInfo.streamingHeaders.add("");
                        packageListInfo.sotaFlags.add(-1);
                        packageListInfo.sotaExtras2.add("");
                        log.put(sotaVersion, OtaCommonUtil.maskForLog(sotaVersion));

                        JSONObject updateJsonItem = new JSONObject();
                        updateJsonItem.put("sotaVersion", sotaVersion);
                        updateJsonItem.put("moduleName", moduleName);
                        updateJsonItem.put("moduleVersion", moduleVersion);
                        updateComponentNameArray.put(updateJsonItem);
                    }
                    Logger.dMasked(TAG, "opexArray: " + opexArray, log);
                }

                // The no-update list in DefaultPrefStore is copied to PersistentPrefStore next to
                // the new update list, which holds the sotaVersion, moduleName and moduleVersion
                // of each module.
                String mNoUpdateList = DefaultPrefStore.getInstance().getString("sota_no_update_list");
                PersistentPrefStore.getInstance().writeValue("sota_no_update_list", mNoUpdateList);
                PersistentPrefStore.getInstance().writeValue("sota_update_list", updateComponentNameArray.toString());

                // shelf_has_update and update_state 1 are set only after both arrays were read
                // without an exception.
                DefaultPrefStore.getInstance().putBoolean2("shelf_has_update", true);
                DefaultPrefStore.getInstance().writeValue("new_version_type", newVersionTypeH5);
                DefaultPrefStore.getInstance().putLong2("shelf_pkg_total_size", totalSize);
                DefaultPrefStore.getInstance().writeValue("shelf_multi_install_list", multiInstallList);
                DefaultPrefStore.getInstance().writeValue("shelf_origin_multi_install_list", originMultiInstallList);
                DefaultPrefStore.getInstance().putInt2(1, "update_state");

                // new_shelf_version was stored by the SOTA-only branch of parseOTAUpdateResponse.
                // Its first sighting is recorded with a timestamp, and later repeats keep the
                // original time.
                String recordNewSotaVersion = PersistentPrefStore.getInstance().getString("pre_new_sota_version");
                String shelf_new_version = DefaultPrefStore.getInstance().getString("new_shelf_version");
                if (!shelf_new_version.equals(recordNewSotaVersion)) {
                    PersistentPrefStore.getInstance().writeValue("pre_new_sota_version", shelf_new_version);
                    PersistentPrefStore.getInstance().putLong2("check_New_Sota_Version_Time", System.currentTimeMillis());
                }
            } else {
                String errorStr = json.optString("errMsg");
                Logger.d(TAG, "parseShelfOtaResponse errorStr = " + errorStr);
            }
        } catch (Exception e) {
            Logger.d(TAG, "parseShelfOtaResponse error occur when parsing json");
            e.printStackTrace();
        }

        if (packageListInfo != null && packageListInfo.componentNames != null && packageListInfo.componentNames.size() > 0) {
            return packageListInfo;
        } else {
            Logger.d(TAG, "check update error, parseShelfOtaResponse return null");
            return null;
        }
    }

    /**
     * Joins two interval lists, skipping an empty side: ("", "5") gives "5", ("1", "") gives "1",
     * and ("1", "2") gives "1,2".
     */
    private static String mergeIntervals(String times1, String times2) {
        return TextUtils.isEmpty(times1) ? times2 :
                (TextUtils.isEmpty(times2) ? times1 : (times1 + "," + times2));
    }

    /**
     * Turns a JSON array of positive integers into comma text, for example [60, 120] into
     * "60,120". A null array gives "". Any element that is zero, negative or not an integer makes
     * the whole result "", for example [60, 0].
     */
    private static String joinIntervals(JSONArray jsonArray) {
        StringBuffer sb = new StringBuffer();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A separator goes before every element after the first; each appended value
                    // is positive, so the buffer is non-empty from the second element on.
                    if (!TextUtils.isEmpty(sb)) {
                        sb.append(",");
                    }
                    // The cast needs a boxed Integer. A decimal or string element throws
                    // ClassCastException, which the catch below turns into "".
                    if ((int)jsonArray.get(i) > 0) {
                        sb.append((int) jsonArray.get(i));
                    } else {
                        Logger.e(TAG, "jsonArrayToIntervals fail, has illegal elements!");
                        return "";
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, "jsonArrayToIntervals fail: ", e);
                return "";
            }
        }
        return sb.toString();
    }

    // 本地已处于下载/升级流程且检测到相同OTA版本时返回 true，并通过 resultCode 标记处理方式
    // 同样的OTA版本，不管OPEX ID是否有变化，如果拥有COTA包，包依旧需要更新
    private static boolean resolveLocalUpdateState(PackageListInfo packageListInfo,
                                                   String newOtaVersion,
                                                   String lastRecordNewRomVer,
                                                   Boolean hasCotaPackageUpdate,
                                                   OpexPackageHelper.OpexIdCompareResult opexIdCompareResult) {
        // Outcomes once the first test passes: IS_SAME_LIST gives resultCode 1, ERROR with no
        // stored OPEX list gives 1, ERROR with a stored non-empty OPEX list gives 2, and
        // HAS_OPEX_ID_DOWN gives 2. A state of 0 or -1 (which is also how a missing state reads),
        // an empty or different version, a COTA update, or HAS_NEW_OPEX_ID makes it return false
        // without touching resultCode.
        int state = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
        if (state != -1
                && state != 0
                && !TextUtils.isEmpty(newOtaVersion)
                && newOtaVersion.equals(lastRecordNewRomVer)
                && !hasCotaPackageUpdate
                && !OpexPackageHelper.OpexIdCompareResult.HAS_NEW_OPEX_ID
                .equals(opexIdCompareResult)) {
            if (!OpexPackageHelper.OpexIdCompareResult.HAS_OPEX_ID_DOWN
                    .equals(opexIdCompareResult)) {
                // The stored OPEX list is looked up for every result except HAS_OPEX_ID_DOWN, but
                // it matters only for ERROR; any other result gives resultCode 1 whatever the list
                // holds.
                PackageListInfo mDataInfo = DbHelper.getInstance().getOpexPackageList();
                if (mDataInfo == null || mDataInfo.componentNames.size() <= 0
                        || !OpexPackageHelper.OpexIdCompareResult.ERROR
                        .equals(opexIdCompareResult)) {
                    packageListInfo.resultCode = 1;
                    return true;
                }
            }
            packageListInfo.resultCode = 2;
            return true;
        }
        return false;
    }

    /**
     * True only on virtual A/B devices whose packet has vabInfo.data.header and whose header
     * array, as JSON text, contains the fixed disable marker. The search runs over the text of the
     * whole array, so the marker may sit anywhere inside any element.
     */
    private static boolean isPredetectDisabled(JSONObject componentPackets) {
        if (!AbUpdateUtils.isVirtualAbEnabled()) {
            return false;
        }

        JSONObject vabInfo = componentPackets.optJSONObject("vabInfo");
        if (vabInfo == null) {
            return false;
        }

        JSONObject vabInfoData = vabInfo.optJSONObject("data");
        if (vabInfoData == null) {
            return false;
        }

        JSONArray header = vabInfoData.optJSONArray("header");
        if (header == null) {
            Logger.d(TAG, "header is null.");
            return false;
        }

        String headerConfig = header.toString();
        return !headerConfig.isEmpty() && headerConfig.contains("oplus_disable_predetect=yes");
    }

    /**
     * With body true, json is the outer reply and its body field is decrypted first; with body
     * false, json is already the decrypted object. decentralize is read as text and parsed again,
     * and when it is missing the method just logs and returns.
     */
    private static void saveCheckCycleDate(Context context, JSONObject json, boolean body) {
        JSONObject detail;
        try {
            JSONObject k = (body) ? new JSONObject(decryptBody(json)) : json;
            detail = new JSONObject(k.getString("decentralize"));
        } catch (Exception e) {
            Logger.d(TAG, "no cycle date : " + e.getMessage());
            return;
        }
        try {
            int round = detail.getInt("round");
            int offset = detail.getInt("offset");
            String strategyVersion = detail.getString("strategyVersion");
            // round must be at least 1 and offset must lie in 0 to 86399. For example, round 3
            // with offset 3600 is stored, while offset 86400 or round 0 throws, and nothing is
            // then stored or scheduled.
            if (offset >= 86400 || offset < 0 || round <= 0) {
                throw new IllegalArgumentException(
                        "server checkCycle date abnormal, offset : " + offset + ", round : " + round);
            }
            PersistentPrefStore.getInstance().putInt2(round, "check_cycle_round");
            PersistentPrefStore.getInstance().putInt2(offset, "check_cycle_offset");
            PersistentPrefStore.getInstance().writeValue("check_cycle_stregy_version", strategyVersion);
            // The check-cycle job is scheduled again only after all three values are stored.
            OtaStrategy.scheduleCheckCycleJob(context);
        } catch (Exception e) {
            Logger.d(TAG, "check cycle date exception : " + e.getMessage());
        }
    }

    /**
     * Adds one entry to each streaming list for a component packet, taken from vabInfo.data. A
     * missing vabInfo or data throws, and the catch then adds three empty entries, keeping the
     * streaming lists aligned with the other package lists.
     */
    private static void saveStreamingInfoData(JSONObject childObj, PackageListInfo packageListInfo) {
        try {
            if (packageListInfo.componentNames == null) {
                Logger.e(TAG, "saveStreamingInfoData, packageListInfo == null");
                return;
            }

            JSONObject vabInfo = childObj.optJSONObject("vabInfo");
            if (vabInfo == null) {
                throw new IllegalArgumentException("vabInfo is null");
            }

            JSONObject vabInfoData = vabInfo.optJSONObject("data");
            if (vabInfoData == null) {
                throw new IllegalArgumentException("vabInfo is null");
            }

            String property = vabInfoData.optString("otaStreamingProperty");
            String extraParams = vabInfoData.optString("extra_params");
            JSONArray header = vabInfoData.optJSONArray("header");

            packageListInfo.streamingProperties.add(property);
            packageListInfo.streamingExtraParams.add(extraParams);
            // Header elements are joined with the separator %strProSep%: for example ["a", "b"]
            // gives "a%strProSep%b", and a missing header gives "".
            StringBuilder builder = new StringBuilder();
            if (header != null) {
                for (int i = 0; i < header.length(); i++) {
                    if (i == 0) {
                        builder.append(header.optString(i));
                    } else {
                        builder.append("%strProSep%" + header.optString(i));
                    }
                }
            }
            packageListInfo.streamingHeaders.add(builder.toString());
        } catch (Exception e) {
            Logger.d(TAG, "update vabInfoData exception : " + e.getMessage());
            packageListInfo.streamingProperties.add("");
            packageListInfo.streamingExtraParams.add("");
            packageListInfo.streamingHeaders.add("");
        }
    }

    /**
     * Returns the decrypted text of the body field, or "" when decryption throws or yields null. A
     * JSON null body is returned as the text "null" without using the cipher, because optString
     * renders it that way, and a missing body reaches the cipher as "".
     */
    private static String decryptBody(JSONObject json) {
        String body = json.optString("body");
        if (body.equals("null")) {
            return body;
        }
        // The cipher is borrowed from CryptoPool and released in finally, so it is returned to the
        // pool even when decrypt throws.
        CryptoCipher utility = CryptoPool.acquire();
        String result = null;
        try {
            result = utility.decrypt(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CryptoPool.release(utility);
        }
        // The decrypted text is logged through dMasked with no mask map before it is returned.
        Logger.dMasked(TAG, "decryptParams: " + result, null);
        return result == null ? "" : result;
    }

}
