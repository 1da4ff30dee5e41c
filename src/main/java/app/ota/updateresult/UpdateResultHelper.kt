/*
 * Processes the outcome of a system update when the updater app runs again after an install.
 * dealWithUpdateResult is the entry point: it fetches the system update info from the package
 * manager and stores it in systemUpdateInfo. It then routes by update type to the enterprise path,
 * handleFullUpdateResult or handleSilentUpdateResult. When no finished update is reported, it
 * instead compares the running OTA version with the saved target version. The two handlers post a
 * notification and pass a code from 1 to 4 to feedbackUpdateResult, which rewrites update
 * preferences, calls feedbackInstallResultToDCS to extend the update record and send reports, then
 * cleans files and starts service refreshes. A feature flag, checked on entry and enabled at the
 * end, guards the work, and the single instance from getInstance supplies the shared context.
 */
package app.ota.updateresult

import ota.AbUpdateUtils
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.OplusPackageManager
import android.content.pm.PackageManager
import android.os.PowerManager
import android.os.RemoteException
import android.provider.Settings
import android.text.TextUtils
import android.util.ArrayMap
import com.oplus.common.OtaCommonUtil
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.ota.OTAApplication
import com.oplus.ota.OplusSystemUpdateInfo
import com.oplus.ota.opex.OpexPackageHelper
import app.ota.core.FileManager
import app.ota.core.NotificationHelper
import app.ota.core.ServerConfig
import upgrade.CrossUpgradeChecker
import ota.enterprise.EnterpriseNotificationHelper
import ota.enterprise.EnterprisePrefs
import ota.enterprise.OtaFileManager
import app.enterprise.db.EnterpriseDbUtil
import enterprise.report.EnterpriseReportUtil
import app.ota.feedback.OpexMountResultFeedbackRunnable
import ota.feedback.InstallResultFeedbackRunnable
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.prefs.DbHelper
import app.prefs.DefaultPrefStore
import app.prefs.PersistentPrefStore
import app.prefs.PrefManager
import ota.report.OtaReporter
import app.settings.SettingsHelper
import app.sota.UpdateResultStore
import ota.strategy.OtaStrategy
import ota.util.DeviceInfo
import ota.util.Logger
/**
 * Holds no state besides the two fields below, so every result path reads and writes the
 * preference stores, Settings and files directly, and running the same path twice repeats those
 * writes.
 */
class UpdateResultHelper {
    /**
     * Set by dealWithUpdateResult before any handler runs and read later by
     * feedbackInstallResultToDCS for the failure type and message, so it stays null until
     * dealWithUpdateResult has been called.
     */
    var systemUpdateInfo: OplusSystemUpdateInfo? = null
    /**
     * Assigned only inside getInstance; constructing the class any other way and calling a method
     * throws UninitializedPropertyAccessException on first use.
     */
    private lateinit var context: Context

    /**
     * Handles the result of a full update: true leads to feedback code 1, false to code 2.
     * Notifications are skipped in maintenance space, but the feedback still runs.
     */
    private fun handleFullUpdateResult(result: Boolean) {
        if (result) {
            if (!OtaCommonUtil.isMaintenanceSpace()) {
                NotificationHelper.getInstance(context).notifyInstallSuccess()
            }
            // On a cross-version upgrade the flag is set and the target version is copied as the
            // mask version, but only when it is non-empty; otherwise both are cleared so a stale
            // mask version does not survive a normal update.
            if (CrossUpgradeChecker.isCrossVersionUpgrade(context)) {
                PersistentPrefStore.getInstance().putBoolean("is_cross_version_upgrade", true)
                val maskOtaVersion = DefaultPrefStore.getInstance().getString("new_otaVersion")
                if (!TextUtils.isEmpty(maskOtaVersion)) {
                    PersistentPrefStore.getInstance().putString("mask_ota_version", maskOtaVersion)
                }
            } else {
                PersistentPrefStore.getInstance().putBoolean("is_cross_version_upgrade", false)
                PersistentPrefStore.getInstance().remove("mask_ota_version")
            }
            // Copies the version type id from the default store into the persistent store under a
            // different key, so the id survives after the default store's update data is cleared.
            val currentRecruitId = DefaultPrefStore.getInstance().getString("versionTypeId")
            PersistentPrefStore.getInstance().putString("curVersionTypeId", currentRecruitId)
            feedbackUpdateResult(1)
        } else {
            // A failed install only notifies and reports; no preference is reset here, and
            // feedbackUpdateResult decides what else changes for code 2.
            if (!OtaCommonUtil.isMaintenanceSpace()) {
                NotificationHelper.getInstance(context).notifyInstallFail()
            }
            feedbackUpdateResult(2)
        }
    }

    /**
     * Same as the full-update handler but without the cross-version bookkeeping; success maps to
     * feedback code 3 and failure to code 4.
     */
    private fun handleSilentUpdateResult(result: Boolean) {
        if (result) {
            if (!OtaCommonUtil.isMaintenanceSpace()) {
                NotificationHelper.getInstance(context).notifyInstallSuccess()
            }
            val currentRecruitId = DefaultPrefStore.getInstance().getString("versionTypeId")
            PersistentPrefStore.getInstance().putString("curVersionTypeId", currentRecruitId)
            feedbackUpdateResult(3)
        } else {
            if (!OtaCommonUtil.isMaintenanceSpace()) {
                NotificationHelper.getInstance(context).notifyInstallFail()
            }
            feedbackUpdateResult(4)
        }
    }

    /**
     * Applies the effects of a result code (1 full success, 2 full failure, 3 silent success, 4
     * silent failure, as passed by the two handlers and by dealWithUpdateResult). After the
     * code-specific branch, it always cleans up the package, schedules the self-kill and starts
     * the UI and description services, including for an unknown code.
     */
    private fun feedbackUpdateResult(type: Int) {
        // Read from the preference file opened with mode 1, which is a separate store from the
        // PersistentPrefStore key of the same name written further down.
        val updateMode = PrefManager(context, 1).getString("ota_update_type")
        val isUnknownMode = updateMode == "" || updateMode == "unknow"
        if (isUnknownMode) {
            Logger.d("UpdateResultHelper", "install mode is unknow")
        }
        // An unknown install mode is treated as a local update
        val unknownMode: Boolean = updateMode == "" || updateMode == "unknow"
        val isLocal: Boolean = unknownMode
        // These three values are read before the branch because resetBetaChannel in codes 1 and 3
        // needs the pre-update recruit version and type.
        val recruitId = PersistentPrefStore.getInstance().getString("newTasteOtaVersion")
        val recruitType = DefaultPrefStore.getInstance().getString("versionTypeId")
        val otaVersion = DeviceInfo.getOtaVersion()
        var packageType = "ota"
        // Here packageType stays "ota" unless isLocal holds, and it picks the record branch in
        // feedbackInstallResultToDCS. For example, an empty update mode makes isLocal true, so
        // packageType becomes "local".
        when (type) {
            1 -> {
                OtaCommonUtil.resetOtaCheckMode(context)
                OtaCommonUtil.saveLastOtaVersion(context)
                if (!isLocal) {
                    // The store's putInt and getInt take the value or default first and the key
                    // second, so this writes state 19 under "update_state".
                    DefaultPrefStore.getInstance().putInt(19, "update_state")
                    PersistentPrefStore.getInstance().putLong("ota_update_time", System.currentTimeMillis())
                } else {
                    packageType = "local"
                }
                // Success paths set the OTA card to 4 and failure paths to -2; codes 1 and 3
                // differ only in the update_state write and the order of the card and record
                // calls.
                OtaCommonUtil.updateOtaCard(4, context)
                OtaCommonUtil.saveOsUpgradeRecord(context)
                feedbackInstallResultToDCS(packageType, true)
                PersistentPrefStore.getInstance().remove("record_recruitId")
                PrefManager(
                    context, 0
                ).remove("upgrade_testing_notify_flag")
                // Records 2 after an OS version cross update and 0 otherwise, overwriting the
                // previous update type for the next check.
                if (OtaCommonUtil.isOsVersionCrossUpdate(context)) {
                    PersistentPrefStore.getInstance().putInt(2, "ota_update_type")
                } else {
                    PersistentPrefStore.getInstance().putInt(0, "ota_update_type")
                }
                // Runs last in the success branch, after the feedback has been sent, because it
                // clears the newTasteOtaVersion value that was read above.
                resetBetaChannel(recruitType, otaVersion, recruitId)
            }
            // Full failure: update_state becomes 18 only for a non-local install; version, card
            // and beta data are not reset, unlike the success codes.
            2 -> {
                if (!isLocal) {
                    DefaultPrefStore.getInstance().putInt(18, "update_state")
                } else {
                    packageType = "local"
                }
                OtaCommonUtil.updateOtaCard(-2, context)
                feedbackInstallResultToDCS(packageType, false)
            }
            // Silent success does not write update_state, unlike code 1, but it resets the same
            // check mode, version record and beta channel.
            3 -> {
                OtaCommonUtil.resetOtaCheckMode(context)
                OtaCommonUtil.saveLastOtaVersion(context)
                if (!isLocal) {
                    PersistentPrefStore.getInstance().putLong("ota_update_time", System.currentTimeMillis())
                } else {
                    packageType = "local"
                }
                OtaCommonUtil.saveOsUpgradeRecord(context)
                OtaCommonUtil.updateOtaCard(4, context)
                feedbackInstallResultToDCS(packageType, true)
                PersistentPrefStore.getInstance().remove("record_recruitId")
                PrefManager(
                    context, 0
                ).remove("upgrade_testing_notify_flag")
                if (OtaCommonUtil.isOsVersionCrossUpdate(context)) {
                    PersistentPrefStore.getInstance().putInt(2, "ota_update_type")
                } else {
                    PersistentPrefStore.getInstance().putInt(0, "ota_update_type")
                }
                resetBetaChannel(recruitType, otaVersion, recruitId)
            }
            // Silent failure touches no preference, only the card and the report.
            4 -> {
                if (isLocal) {
                    packageType = "local"
                }
                OtaCommonUtil.updateOtaCard(-2, context)
                feedbackInstallResultToDCS(packageType, false)
            }
            else -> Logger.d("UpdateResultHelper", "feedbackUpdateResult default value!")
        }
        // Runs for every code, so the downloaded package data is removed after both success and
        // failure.
        OtaCommonUtil.deleteDataAndRenamePkg(context)
        OtaCommonUtil.deleteRenamedFileDelayed(context)
        OtaStrategy.sendKillSelfWhenIdle(context)
        // The service starts run on a new thread so the caller is not held up; they target the
        // app's own package and OTA service to refresh the UI and query the version description.
        Thread {
            val updateFinishIntent = Intent("oplus.intent.action.UPDATE_FINISH_REFRESH_UI")
            updateFinishIntent.setPackage("com.oplus.ota")
            context.startService(updateFinishIntent)
            val startQueryIntent = Intent()
            startQueryIntent.action = "oplus.intent.action.START_QUERY_DESCRIPTION"
            startQueryIntent.component = ComponentName(
                "com.oplus.ota", "com.oplus.ota.service.OTAService"
            )
            context.startService(startQueryIntent)
        }.start()
    }

    /**
     * Builds and sends the install report for a result. It returns at once for a local update
     * build, which skips the record, the reports and the server feedback alike. The argument
     * packageType is "ota" or "local" as set by feedbackUpdateResult.
     */
    private fun feedbackInstallResultToDCS(packageType: String, result: Boolean) {
        OtaCommonUtil.DEFAULT_VALUE
        if (ServerConfig.isLocalUpdateApk) {
            Logger.e("UpdateResultHelper", "This is local update apk ,do not allow feedback")
            return
        }
        // After a successful cross update, the flag, an alarm from the current time and an
        // immediate report together schedule the upgrade card data.
        if (result && OtaCommonUtil.isColorOsCrossUpdate(context)) {
            PersistentPrefStore.getInstance().putBoolean("need_send_upgrade_card", true)
            OtaStrategy.scheduleUpgradeCardDataAlarm(context, System.currentTimeMillis())
            OtaCommonUtil.reportUpgradeCardData(context, "FZTJ0005", 1, 15)
        }
        // Success only: adjusts daily or alpha settings and computes whether the whole OS version
        // changed before the recommendation check.
        if (result) {
            val otaVersion = DeviceInfo.getOtaVersion()
            DefaultPrefStore.getInstance().getInt(0, "gka_req_download")
            OtaCommonUtil.clearAlphaVersion()
            Logger.d("CommonUtil", "setSwitchSettings for daily ota version")
            // Only when the running version equals the alpha version or daily OTA is enabled are
            // the user experience setting and the download settings forced.
            if (otaVersion == OtaCommonUtil.getAlphaVersion() || OtaCommonUtil.isDailyOtaEnabled()) {
                val contentResolver = context.contentResolver
                Settings.System.putInt(contentResolver, "oplus_customize_cta_user_experience", 1)
                // A network type of 3 is replaced by 1, and the enhanced switch and download alarm
                // are updated to match; any other value is left alone.
                if (3 == Settings.Global.getInt(
                        context.contentResolver, "auto_download_network_type",
                        1
                    )
                ) {
                    Settings.Global.putInt(context.contentResolver, "auto_download_network_type", 1)
                    OtaCommonUtil.setEnhancedAutoDownloadSwitch(1, context)
                    OtaCommonUtil.updateAutoDownloadAlarm(1, context)
                }
                // Night updates are switched on only when off (0 or absent); the value goes
                // through both Settings.Global and SettingsHelper.
                if (Settings.Global.getInt(
                        context.contentResolver, "can_update_at_night",
                        0
                    ) == 0
                ) {
                    Settings.Global.putInt(context.contentResolver, "can_update_at_night", 1)
                    // Written a second time through SettingsHelper's writer, so both write paths
                    // see the value 1.
                    SettingsHelper.GlobalSettingsWriter.putInt(
                        context.contentResolver, "can_update_at_night", 1
                    )
                    val status = DefaultPrefStore.getInstance().getInt(-1, "update_state")
                    Logger.d("CommonUtil", "status =  $status")
                    // Only update states 6 and 12 reschedule the night install: it is scheduled if
                    // night updates are allowed now, otherwise the delayed install alarm is
                    // cancelled.
                    if (status == 6 || status == 12) {
                        if (OtaStrategy.isAtNightUpdateAllowed(context)) {
                            OtaStrategy.scheduleAutoInstallPowerOnAlarm(
                                context,
                                "at_night_install_entry"
                            )
                        } else {
                            OtaStrategy.cancelDelayAutoInstallAlarm(context)
                        }
                    }
                }
            }
            // Spaces are removed from both versions before comparing, so "V 13.0" and "v13.0"
            // become equal ignoring case and give isWholeOsChanged false.
            val newOSVersion = DefaultPrefStore.getInstance().getString("realOsVersion").replace(" ", "")
            val oldOSVersion = DefaultPrefStore.getInstance().getString(
                "old_colorosVersion",
                OtaCommonUtil.getRomVersion()
            ).replace(" ", "")
            Logger.d(
                "CommonUtil",
                "isWholeOSUpdateChange dbNewOS = $newOSVersion localOS = $oldOSVersion"
            )
            // Starts true and turns false when either version is empty or both match, so a missing
            // version never counts as a change.
            var isWholeOsChanged = true
            if (TextUtils.isEmpty(newOSVersion) || TextUtils.isEmpty(oldOSVersion) || newOSVersion.equals(
                    oldOSVersion,
                    ignoreCase = true
                )
            ) {
                isWholeOsChanged = false
            }
            OtaCommonUtil.checkOtaRecommend(context, 0, isWholeOsChanged)
        }
        // Reached with systemUpdateInfo null when dealWithUpdateResult takes the not-updated path
        // and calls feedbackUpdateResult directly; defaults are used then.
        val failType = systemUpdateInfo?.failedType ?: OtaCommonUtil.DEFAULT_VALUE
        val failReason = systemUpdateInfo?.failedMsg ?: ""
        // A new cached pool is created on each call and passed to the server feedback and the
        // mount-result runnable.
        val executorService: ExecutorService = Executors.newCachedThreadPool()
        Logger.d("OTAStrategy", "feedbackInstallResultToDCS: $result")
        // Elapsed install time in seconds. With a start of 1,000,000 ms and a current time of
        // 1,060,000 ms, now is 60; when the key is absent the start is -1, so now is the whole
        // current time in seconds.
        val startTime =
            DefaultPrefStore.getInstance().getLong("reboot_install_start_time", -1L)
        val now: Long =
            (System.currentTimeMillis() - startTime) / 1000
        val mRecordType = DbHelper.getInstance().getUpdateType()
        val recordKey = DefaultPrefStore.getInstance().getString("update_record_key")
        // Falls back to "unKnowPkgName" for the old version and the running OTA version for the
        // new one when the keys are missing.
        val oldVersion = DefaultPrefStore.getInstance().getString("old_otaVersion", "unKnowPkgName")
        val newVersion: String =
            DefaultPrefStore.getInstance().getString("new_otaVersion", DeviceInfo.getOtaVersion())
        if ("ota" == packageType) {
            // Keeps the first two "_" parts, so "PKG_12.1_0500" gives "PKG_12.1"; a version with
            // no "_", such as the "unKnowPkgName" default, yields an empty string.
            val oldFenge = oldVersion.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
            var oldOsVersion = ""
            if (oldFenge.size >= 2) {
                oldOsVersion = oldFenge[0] + "_" + oldFenge[1]
            }
            val newFenge = newVersion.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
            var newOsVersion = ""
            if (newFenge.size >= 2) {
                newOsVersion = newFenge[0] + "_" + newFenge[1]
            }
            // Appends to the stored record rather than replacing it, as "#old,type,0,new" on
            // success or ",1," on failure. For example, record "R", "PKG_12.1", type 1 and
            // "PKG_13.0" gives "R#PKG_12.1,1,0,PKG_13.0".
            if (result) {
                val sb = StringBuilder()
                sb.append(recordKey).append("#").append(oldOsVersion).append(",").append(mRecordType)
                    .append(",0,").append(newOsVersion)
                val newRecord = sb.toString()
                DefaultPrefStore.getInstance().putString("update_record_key", newRecord)
                OtaReporter.reportUpdateSuccess(context, now)
            } else {
                val sb = StringBuilder()
                sb.append(recordKey).append("#")
                    .append(oldOsVersion).append(",").append(mRecordType).append(",1,")
                    .append(newOsVersion)
                DefaultPrefStore.getInstance().putString(
                    "update_record_key",
                    sb.toString()
                )
                OtaReporter.reportUpdateFailed(context, failReason, failType)
            }
        } else {
            // Same version split and record format as the "ota" branch; the two branches currently
            // write identical records and reports.
            val oldFenge2 = oldVersion.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
            var oldOsVersion = ""
            if (oldFenge2.size >= 2) {
                oldOsVersion = oldFenge2[0] + "_" + oldFenge2[1]
            }
            val newFenge2 = newVersion.split("_").dropLastWhile { it.isEmpty() }.toTypedArray()
            var newOsVersion = ""
            if (newFenge2.size >= 2) {
                newOsVersion = newFenge2[0] + "_" + newFenge2[1]
            }
            if (result) {
                val sb = StringBuilder()
                sb.append(recordKey).append("#").append(oldOsVersion).append(",").append(mRecordType)
                    .append(",0,").append(newOsVersion)
                DefaultPrefStore.getInstance().putString(
                    "update_record_key",
                    sb.toString()
                )
                OtaReporter.reportUpdateSuccess(context, now)
            } else {
                val sb = StringBuilder()
                sb.append(recordKey).append("#")
                    .append(oldOsVersion).append(",").append(mRecordType).append(",1,")
                    .append(newOsVersion)
                DefaultPrefStore.getInstance().putString(
                    "update_record_key",
                    sb.toString()
                )
                OtaReporter.reportUpdateFailed(context, failReason, failType)
            }
        }
        // Sent for both results with the failure type and message, which fall back to the defaults
        // when no update info was fetched.
        OtaStrategy.feedbackInstallResultToServer(
            context,
            executorService,
            result,
            failType,
            failReason
        )
        // Mount results are reported only when the feature is enabled and the list is non-empty;
        // the list text goes into the event map and is also handed to a runnable on the pool.
        if (OpexPackageHelper.isOpexEnabled()) {
            val failResultInfo = OpexPackageHelper.getMountResultList()
            if (failResultInfo.size > 0) {
                val reportInfo = ArrayMap<String, String>()
                reportInfo["opex_mount_result_list"] = failResultInfo.toString()
                OtaReporter.reportOpexMountResultInfo(context, reportInfo)
                executorService.execute(
                    OpexMountResultFeedbackRunnable(
                        failResultInfo, "", context
                    )
                )
            }
        }
    }

    /**
     * Updates the beta channel Settings after a successful update and keeps or drops the taste
     * version. The type code 2 refreshes publicBeta JSON and clears closedBeta, 3 does the
     * reverse, and any other code clears both.
     */
    private fun resetBetaChannel(recruitTypeId: String?, currentOta: String?, newTastOTA: String?) {
        // The type id may be null or empty; the helper's returned code alone chooses the branch.
        val result = OtaCommonUtil.getRecruitTypeCode(recruitTypeId)
        if (result != 2) {
            when (result) {
                3 -> {
                    val OldclosedBetaState = Settings.Secure.getString(
                        context.contentResolver,
                        "closedBeta"
                    )
                    val newCloseBetaState =
                        OtaCommonUtil.updateRecruitStateJson(OldclosedBetaState).toString()
                    Settings.Secure.putString(context.contentResolver, "publicBeta", "")
                    Settings.Secure.putString(
                        context.contentResolver,
                        "closedBeta",
                        newCloseBetaState
                    )
                }
                else -> {
                    Settings.Secure.putString(context.contentResolver, "closedBeta", "")
                    Settings.Secure.putString(context.contentResolver, "publicBeta", "")
                }
            }
        } else {
            val OldpublicBetaState =
                Settings.Secure.getString(context.contentResolver, "publicBeta")
            val newPublicBetaState = OtaCommonUtil.updateRecruitStateJson(OldpublicBetaState).toString()
            Settings.Secure.putString(context.contentResolver, "closedBeta", "")
            Settings.Secure.putString(context.contentResolver, "publicBeta", newPublicBetaState)
        }
        // String?.equals returns true when both are null, so two null versions also take the put
        // branch; otherwise a mismatch removes the saved taste version.
        if (currentOta.equals(newTastOTA, ignoreCase = true)) {
            PersistentPrefStore.getInstance().putString("curTasteOtaVersion", newTastOTA)
        } else {
            PersistentPrefStore.getInstance().remove("curTasteOtaVersion")
        }
        // Removed on every call, so the next update starts without a pending taste version.
        PersistentPrefStore.getInstance().remove("newTasteOtaVersion")
        OtaCommonUtil.updateTasteVersionState(context)
    }

    /**
     * Entry point run after an install. The display version update and the removal of renamed
     * package files run on every call, before the feature flag guard, while the rest runs only
     * until the flag is enabled at the end.
     */
    fun dealWithUpdateResult() {
        Logger.d("UpdateResultHelper", "start deal with update result!")
        // Skipped for a local update build, which matches the early return in
        // feedbackInstallResultToDCS.
        if (!ServerConfig.isLocalUpdateApk) {
            OtaCommonUtil.updateOtaDisplayVersion()
        }
        FileManager.deleteRenamedFiles(".otaPackage")
        FileManager.deleteRenamedFiles(".localUpdatePackage")
        // If the flag is already enabled, nothing below runs, including the update info fetch, so
        // systemUpdateInfo stays null.
        if (OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.deal_update_result")) {
            Logger.w(
                "UpdateResultHelper",
                "ota app already deal with update result,do nothing!"
            )
            return
        }
        // Runs before the update info is read, so this store's handling happens even when no
        // update is reported.
        UpdateResultStore.getInstance(context).handleUpdateResult()
        Logger.d("UpdateResultHelper", "really deal with update result!")
        // After a cross-version upgrade, a saved network type other than -1 is restored into
        // auto_download_network_type and the enhanced switch, then reset to -1 so the restore
        // happens only once.
        if (CrossUpgradeChecker.isCrossVersionUpgrade(context)) {
            OtaCommonUtil.DEFAULT_VALUE
            val defaultValue = Settings.Global.getInt(
                context.contentResolver,
                "data_type_choose_state_item",
                -1
            )
            if (defaultValue != -1) {
                Logger.d("CommonUtil", "Cross Update Need Reset The DataType SettingProvider")
                Settings.Global.putInt(
                    context.contentResolver,
                    "auto_download_network_type",
                    defaultValue
                )
                OtaCommonUtil.setEnhancedAutoDownloadSwitch(defaultValue, context)
                Settings.Global.putInt(
                    context.contentResolver,
                    "data_type_choose_state_item",
                    -1
                )
            }
        }
        // Stays null when the call throws RemoteException or returns null, which sends control to
        // the not-updated branch below.
        var systemUpdateInfoTmp: OplusSystemUpdateInfo? =
            null
        try {
            systemUpdateInfoTmp = OplusPackageManager.getOplusPackageManager(context).systemUpdateInfo
            if (systemUpdateInfoTmp != null) {
                Logger.d(
                    "OsVersionDepDecoupling",
                    "getOplusSystemUpdateInfo toString =$systemUpdateInfoTmp"
                )
            } else {
                Logger.e("OsVersionDepDecoupling", "getOplusSystemUpdateInfo fail")
            }
        } catch (e: RemoteException) {
            Logger.e("OsVersionDepDecoupling", "getOplusSystemUpdateInfo error =${e.message}")
        }
        // Assigned before any handler runs, because feedbackInstallResultToDCS reads
        // failedType and failedMsg from systemUpdateInfo.
        systemUpdateInfo = systemUpdateInfoTmp
        // The updated branch runs only when info exists and isUpdated is true; the success flag is
        // then checked per update type.
        if (systemUpdateInfo != null && systemUpdateInfo!!.isUpdated) {
            // The wake lock is released by its 3000 ms timeout, since no explicit release follows.
            val powerManager = context.getSystemService("power") as PowerManager
            powerManager.newWakeLock(1, "ota:UpdateResultHelper").acquire(3000L)

            // Type 1 is a full update (enterprise or normal), type 2 clears local OTA data, type 3
            // is silent; any other value is only logged, but the steps after this when still run.
            when (systemUpdateInfo!!.updateType) {
                1 -> {
                    // The enterprise path never calls feedbackUpdateResult, so update_state, the
                    // OTA card and the UI refresh services are left as they were.
                    val isEnterPriseUpdate = DefaultPrefStore.getInstance().getBoolean("is_enterprise_update", false)
                    if (isEnterPriseUpdate) {
                        val executorService: ExecutorService =
                            Executors.newCachedThreadPool()
                        // Cleared before reporting, so a later start with the same info takes
                        // handleFullUpdateResult instead.
                        DefaultPrefStore.getInstance().putBoolean("is_enterprise_update", false)
                        val intent =
                            Intent("oplus.intent.ota.enterprise.REPORT_INSTALL_RESULT")
                        intent.component = ComponentName(
                            "com.oplus.ota",
                            "com.oplus.ota.enterprise.EnterpriseOTAService"
                        )
                        // The enterprise service gets the result as the RESULT boolean extra, and
                        // the same result is stored as installResult in the enterprise prefs.
                        if (systemUpdateInfo!!.isUpdateSucc) {
                            EnterprisePrefs(context).putString("installResult", "SUCCESS")
                            intent.putExtra("RESULT", true)
                            context.startService(intent)
                            EnterpriseReportUtil.reportInstallSuccess(context, executorService)
                            EnterpriseNotificationHelper.getInstance(context)
                                .showInstallSuccess()
                            val alreadyOccupyScreen = EnterprisePrefs(
                                context
                            ).getBoolean("already_occupy_screen", false)
                            if (alreadyOccupyScreen && ServerConfig.isOccupyScreenSupported) {
                                EnterprisePrefs(context).putBoolean(
                                    "already_occupy_screen", false
                                )
                            }
                        } else {
                            EnterprisePrefs(context).putString("installResult", "FAIL")
                            intent.putExtra("RESULT", false)
                            context.startService(intent)
                            // Failure is reported with code 1015 both through the report util and
                            // through a runnable whose new-version argument is the running OTA
                            // version plus "+Enterprise".
                            EnterpriseReportUtil.reportInstallFail(1015, context)
                            val otaVersion = DeviceInfo.getOtaVersion()
                            executorService.execute(
                                InstallResultFeedbackRunnable(
                                    context,
                                    otaVersion,
                                    DeviceInfo.getOtaVersion() + "+Enterprise",
                                    false, 1015, "reason_install_fail_recovery"
                                )
                            )
                            EnterpriseNotificationHelper.getInstance(context)
                                .showDownloadPrompt()
                        }
                        // The old package and the enterprise database are cleared after both
                        // success and failure.
                        OtaFileManager.deleteOldOtaFile(context)
                        EnterpriseDbUtil.clearData(context)
                    } else {
                        handleFullUpdateResult(systemUpdateInfo!!.isUpdateSucc)
                    }
                }
                // Only a successful install that OtaCommonUtil also sees as a version change
                // resets cards, download flag, OTA data, taste version and both beta Settings; a
                // failure does nothing here.
                2 -> {
                    if (systemUpdateInfo!!.isUpdateSucc && OtaCommonUtil.isVersionUpdated()) {
                        Logger.d(
                            "UpdateResultHelper",
                            "User update the system by sau, so clear the ota update data!"
                        )
                        OtaCommonUtil.updateOtaCard(4, context)
                        OtaCommonUtil.resetVersionCards(context)
                        OtaCommonUtil.setDownloadFlag(false, context)
                        OtaCommonUtil.deleteAllOtaData(context, false)
                        PersistentPrefStore.getInstance().remove("record_recruitId")
                        PersistentPrefStore.getInstance().putBoolean("last_install_failed", false)
                        PrefManager(
                            context, 0
                        ).remove("upgrade_testing_notify_flag")
                        PersistentPrefStore.getInstance().remove("curTasteOtaVersion")
                        Settings.Secure.putString(
                            context.contentResolver, "newVersionTaste",
                            ""
                        )
                        Settings.Secure.putString(context.contentResolver, "closedBeta", "")
                        Settings.Secure.putString(context.contentResolver, "publicBeta", "")
                    }
                }
                3 -> handleSilentUpdateResult(
                    systemUpdateInfo!!.isUpdateSucc
                )
                else -> Logger.e(
                    "UpdateResultHelper",
                    "Unexpected value: " + systemUpdateInfo!!.updateType
                )
            }
            // The assistant directory is deleted only after a successful install and only when the
            // assistant package's signature does not match the platform "android" package.
            if (systemUpdateInfo!!.isUpdateSucc &&
                context.packageManager
                    .checkSignatures("com.color.otaassistant", "android")
                != PackageManager.SIGNATURE_MATCH
            ) {
                val otaAssistantDir = File("/data/ota_package/otaAssistant")
                FileManager.deleteRecursively(otaAssistantDir)
            }
            // These two keys are removed whenever isUpdated is true, whether the install succeeded
            // or not.
            Logger.d("CotaPackageHelper", "remove cota persistent data.")
            PersistentPrefStore.getInstance().remove("cota_failed_times")
            PersistentPrefStore.getInstance().remove("cota_per_md5")
        } else {
            Logger.w("UpdateResultHelper", "mOplusSystemUpdateinfo is null or not updated! ")
            // Without update info, only states 17 and 13 cause a result to be reported; any other
            // state leaves everything unchanged apart from the feature flag.
            val currentStatus =
                DefaultPrefStore.getInstance().getInt(-1, "update_state")
            if (currentStatus == 17 || currentStatus == 13) {
                // Local installs compare against new_otaVersion and others against realOtaVersion;
                // equality with the running OTA version is taken as success.
                val newVersion =
                    if (DefaultPrefStore.getInstance().getBoolean("is_local_update", false)) {
                        DefaultPrefStore.getInstance().getString("new_otaVersion")
                    } else {
                        DefaultPrefStore.getInstance().getString("realOtaVersion")
                    }
                if (DeviceInfo.getOtaVersion() == newVersion) {
                    Logger.d(
                        "UpdateResultHelper",
                        "ota app restarted, the system is upgraded,delete the upgrade infomation!"
                    )
                    // Virtual A/B devices report through the full-update handler and the others
                    // through the silent one, so success maps to code 1 or 3.
                    if (AbUpdateUtils.isVirtualAbEnabled()) {
                        handleFullUpdateResult(true)
                    } else {
                        handleSilentUpdateResult(true)
                    }
                } else {
                    Logger.d(
                        "UpdateResultHelper",
                        "ota app restarted, the system is not upgraded,delete the upgrade infomation!"
                    )
                    // Failure skips the handlers and their notification, sending code 2 or 4
                    // straight to feedbackUpdateResult with systemUpdateInfo null.
                    if (AbUpdateUtils.isVirtualAbEnabled()) {
                        feedbackUpdateResult(2)
                    } else {
                        feedbackUpdateResult(4)
                    }
                }
            }
        }
        // Mark the result as handled so later starts skip it
        try {
            // Reached on every path past the guard, so even when nothing was handled the flag is
            // set and later calls return early.
            val enableSuccessful =
                OplusFeatureConfigManager.getInstance().enableFeature("oplus.software.deal_update_result")
            Logger.d(
                "UpdateResultHelper",
                "enableFeature FEATURE_OTA_UPDATE_RESULT result = $enableSuccessful"
            )
        } catch (e: RemoteException) {
            Logger.d("UpdateResultHelper", "enableOTAUpdateResultFeature error = " + e)
        }
    }

    companion object {
        /**
         * Volatile so a thread that sees a non-null instance also sees its context assignment, as
         * double-checked locking requires.
         */
        @Volatile
        private var instance: UpdateResultHelper? = null
        /**
         * Only the first call's context is stored; later calls return the same instance and ignore
         * their argument.
         */
        fun getInstance(context: OTAApplication): UpdateResultHelper {
            if (instance == null) {
                synchronized(
                    UpdateResultHelper::class.java
                ) {
                    if (instance == null) {
                        val helper = UpdateResultHelper()
                        helper.systemUpdateInfo = null
                        // The context must be set before instance is published, or another thread
                        // could get a helper whose lateinit context is still unset.
                        helper.context = context
                        instance = helper
                    }
                }
            }
            return instance!!
        }
    }
}
