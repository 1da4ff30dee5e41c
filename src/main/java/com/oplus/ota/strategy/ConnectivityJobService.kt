/*
 * Runs follow-up OTA work when JobScheduler starts the job with JOB_ID. onStartJob exits early if
 * there is no network, if the network came back from deep sleep within a configurable delay, if
 * the deep-sleep setting is 1, or if OtaCommonUtil.isOtaFeatureEnabled() is true. Otherwise
 * FeedbackRunnable runs on a new thread and triggers, in a fixed order, update and questionnaire
 * checks, pending result reports, auto download, and recruit and log tasks, then calls
 * jobFinished. onCreate must run first, because it sets the fields that onStartJob and the helpers
 * read.
 */
package com.oplus.ota.strategy

import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.os.SystemProperties
import android.text.TextUtils
import com.oplus.common.OtaCommonUtil
import compatibility.CompatibilityUtil
import app.ota.core.ServerConfig
import app.ota.core.SystemCleanupTask
import ota.feedback.EnterpriseCheckResultFeedbackRunnable
import app.ota.feedback.DownloadResultFeedbackRunnable
import app.ota.feedback.OpexMountResultFeedbackRunnable
import app.prefs.DefaultPrefStore
import app.prefs.PersistentPrefStore
import app.prefs.PrefManager
import app.prefs.RecruitPrefStore
import ota.push.OtaPushHelper
import ota.query.QueryRecruitCardRunnable
import ota.query.QueryRecruitInfoRunnable
import ota.strategy.OtaStrategy
import ota.AbUpdateUtils
import upgrade.CrossUpgradeChecker
import ota.util.LogMessageBuilder
import ota.util.Logger
import util.NetworkUtil
import java.util.concurrent.Executors
import kotlin.math.abs

open class ConnectivityJobService : JobService() {

    companion object {
        /**
         * Only jobs with this ID run the work; onStartJob finishes any other ID immediately.
         */
        private const val JOB_ID = 20190905
    }

    private val TAG = "ConnectivityJobService"

    /**
     * Assigned at the top of each onStartJob and later read by FeedbackRunnable to finish the job;
     * used before assignment it throws UninitializedPropertyAccessException.
     */
    private lateinit var jobParams: JobParameters

    /**
     * Set to this service in onCreate; helpers reach the service through it instead of using their
     * service parameter directly.
     */
    private lateinit var serviceInstance: ConnectivityJobService

    private lateinit var configStore: PrefManager


    /**
     * Steps run one after another on the thread started by onStartJob; service intents and
     * executor tasks are only dispatched, so jobFinished at the end does not wait for them to
     * complete.
     */
    private inner class FeedbackRunnable(private val appContext: Context) : Runnable {
        override fun run() {
            requestUpdateCheck(this@ConnectivityJobService)
            checkQuestionnaire(this@ConnectivityJobService)
            reportFeedbackResults(this@ConnectivityJobService, appContext)
            triggerAutoDownload(this@ConnectivityJobService)
            // A stored compatibility search result of exactly -2 (absent means 0) schedules the
            // compatibility search alarm with 0L.
            if (DefaultPrefStore.getInstance()
                    .getInt(0, "compability_search_result")
                == -2
            ) {
                CompatibilityUtil.setCompatibilitySearchAlarm(appContext, 0L)
            }
            val state = DefaultPrefStore.getInstance()
                .getInt(-1, "update_state")
            // An update_state from 1 through 13 inclusive, e.g. 5, triggers the what's-new call;
            // the default -1 or a value of 30 does not.
            if (state >= 1 && state <= 13) {
                OtaCommonUtil.callWhatsNewUpdate(appContext)
            }
            checkRecruitPromote(this@ConnectivityJobService)
            uploadUpdateLog(this@ConnectivityJobService)

            // The recruit card query runs only when CrossUpgradeChecker allows it, while the
            // recruit info query always runs; each gets a newly created cached thread pool.
            if (CrossUpgradeChecker.canTriggerUpgradeCard().not()) {
                Logger.debugWithTag("ConnectivityJobService", "The conditions for triggering Upgrade Card are not met.")
            } else {
                Executors.newCachedThreadPool().execute(QueryRecruitCardRunnable(appContext))
            }
            Executors.newCachedThreadPool().execute(QueryRecruitInfoRunnable(appContext))

            // Closes the job with no retry request once every step has been dispatched.
            jobFinished(jobParams, false)
        }
    }

    override fun onCreate() {
        Logger.debugWithTag(TAG, "onCreate")
        super.onCreate()
        serviceInstance = this
        configStore = PrefManager(this@ConnectivityJobService, 0)
    }

    override fun onDestroy() {
        Logger.debugWithTag(TAG, "onDestroy")
        // Every destruction reschedules the periodic check job and then calls
        // sendKillSelfWhenIdle.
        OtaStrategy.scheduleCheckCycleJob(this@ConnectivityJobService)
        OtaStrategy.sendKillSelfWhenIdle(this@ConnectivityJobService)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.debugWithTag(TAG, "onStartCommand")
        return Service.START_NOT_STICKY
    }

    override fun onStartJob(params: JobParameters): Boolean {
        Logger.debugWithTag(TAG, "onStartJob")
        jobParams = params
        if (JOB_ID == params.jobId) {
            //check if network is available
            if (!NetworkUtil.isNetworkConnected(this@ConnectivityJobService)) {
                Logger.debugWithTag(TAG, "no network")
                jobFinished(jobParams, false)
                // Each early exit calls jobFinished before returning, so the job is closed even
                // though true is returned.
                return true
            }
            val deepSleepRestoreTime = SystemProperties.getLong("sys.deepsleep.restore.network", 0)
            Logger.debugWithTag(TAG, "deepSleepRestoreTime: $deepSleepRestoreTime, and current time: ${SystemClock.elapsedRealtime()}")
            val delayTime = configStore.getLong("jobscheduler_deepsleep_delay_time",
                    300000L
            )
            // This is a deepsleep connect network
            if (SystemClock.elapsedRealtime() - deepSleepRestoreTime < delayTime) {
                Logger.debugWithTag(TAG, "connectivity change because of deep sleep restore")
                jobFinished(jobParams, false)
                return true
            }
            // Starts at 0 so a missing setting, which throws SettingNotFoundException, counts as
            // not in deep sleep.
            var isInDeepSleepMode = 0
            try {
                isInDeepSleepMode = android.provider.Settings.System.getInt(this@ConnectivityJobService.contentResolver, "oplus_deep_sleep_status")
            } catch (e: android.provider.Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            LogMessageBuilder.logInt("isInDeepSleepMode: ", isInDeepSleepMode, TAG)
            //If device is in deepsleep , do not run feedback tasks
            if (isInDeepSleepMode == 1) {
                Logger.debugWithTag(TAG, "connectivity change because of deep sleep restore")
                jobFinished(jobParams, false)
                return true
            }

            // Unlike the other exits this returns false, telling JobScheduler no work remains for
            // this job.
            if (OtaCommonUtil.isOtaFeatureEnabled()) {
                Logger.errorWithTag(TAG, "This is local update apk ,do not allow start job")
                jobFinished(jobParams, false)
                return false
            }

            // The work runs on a separate thread because onStartJob is called on the main thread.
            Thread(FeedbackRunnable(this@ConnectivityJobService)).start()
        } else {
            Logger.debugWithTag(TAG, "jobId is wrong!")
            jobFinished(jobParams, false)
        }
        return true
    }

    override fun onStopJob(parameters: JobParameters): Boolean {
        Logger.debugWithTag(TAG, "onStopJob")
        // Returning true asks JobScheduler to reschedule a stopped job; nothing here interrupts a
        // running FeedbackRunnable thread.
        return true
    }

    private fun checkQuestionnaire(service: ConnectivityJobService) {
        // Starts the questionnaire-check action restricted to this app's own package; the service
        // parameter only supplies that package name.
        val off_intent = Intent("oplus.intent.action.OTA_CHECK_QUESTIONNAIRE_ENABLED")
        off_intent.setPackage(service.serviceInstance.packageName)
        serviceInstance.startService(off_intent)
    }

    private fun checkRecruitPromote(service: ConnectivityJobService) {
        val lastCheckRecruitPromoteTime = RecruitPrefStore.getInstance().getLong("last_check_recruit_promote_time", 0L)
        val now = System.currentTimeMillis()
        // Runs only if the appointment entry is shown and at least 86,400,000 ms (24 h) separate
        // now from the stored time; abs means a stored time 25 h in the future also passes, and
        // the default 0 always passes.
        if (ServerConfig.showAppointmentEntry && abs(now - lastCheckRecruitPromoteTime) >= 86400000L) {
            OtaCommonUtil.startRecruitPromoteCheck(service.serviceInstance)
        } else {
            Logger.debugWithTag(TAG, "No need to checkRecruitPromote, for the time interval less than 24 hours. Or sShowAppointmentEntry feature is hide.")
        }
    }

    private fun requestUpdateCheck(service: ConnectivityJobService) {
        val off_intent = Intent()
        // When clear_data_query_again is set, the clear-data re-query action replaces the auto
        // version check and its query_update_mode extra.
        if (DefaultPrefStore.getInstance().getBoolean("clear_data_query_again", false)) {
            off_intent.action = "oplus.intent.action.OTA_CLEAR_DATA_QUERY_AGAIN"
        } else {
            off_intent.action = "oplus.intent.ota.CHECK_NEW_VERSION_UPDATE"
            off_intent.putExtra("query_update_mode", "auto")
        }
        off_intent.setPackage(service.serviceInstance.getPackageName())
        serviceInstance.startService(off_intent)
    }

    private fun uploadUpdateLog(service: ConnectivityJobService) {
        val needUpdate = PersistentPrefStore.getInstance().getBoolean("report_log_to_eap", false)
        val support_ab = AbUpdateUtils.isVirtualAbEnabled()
        Logger.debugWithTag(TAG, "needUpdate:$needUpdate  support ab:$support_ab")
        // Log upload needs both virtual A/B enabled and the report_log_to_eap flag;
        // SystemCleanupTask then runs on its own new thread.
        if (support_ab && needUpdate) {
            Logger.debugWithTag(TAG, "update to dcs for update_log")
            val uploadLogThread = Thread(SystemCleanupTask(service.serviceInstance))
            uploadLogThread.start()
        }
    }

    private fun triggerAutoDownload(service: ConnectivityJobService) {
        val non_update = DefaultPrefStore.getInstance().getInt(-1,
                "update_state"
        )
        // Only update_state 1, 3, 4, 5, 7 or 30 starts auto download through the explicit
        // OTAService component; e.g. 2 or the default -1 does nothing.
        if (non_update == 1
                || non_update == 4
                || non_update == 5
                || non_update == 3
                || non_update == 7
                || non_update == 30) {
            val download = Intent("oplus.intent.action.OTA_AUTO_DOWNLOAD")
            download.component = ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService")
            service.serviceInstance.startService(download)
        }
    }

    /**
     * Each stored result that is non-empty is reported independently in fixed order; an empty or
     * missing string just skips that report.
     */
    private fun reportFeedbackResults(service: ConnectivityJobService, context: Context) {
        val feedbackResult = PersistentPrefStore.getInstance().getString("install_result_feedback")
        if (!TextUtils.isEmpty(feedbackResult)) {
            Logger.debugWithTag(TAG, "Report install result now!")
            val intent = Intent("oplus.intent.action.OTA_REPORT_INSTALL_RESULT")
            val bundle = Bundle()
            bundle.putString("data", feedbackResult)
            intent.putExtras(bundle)
            intent.setPackage("com.oplus.ota")
            context.startService(intent)
        }

        // Read from DefaultPrefStore, unlike the other results here, which come from
        // PersistentPrefStore.
        val downloadResult = DefaultPrefStore.getInstance().getString("download_result_feedback")
        if (!TextUtils.isEmpty(downloadResult)) {
            Logger.debugWithTag(TAG, "Report report download result now!")
            val intent = Intent("oplus.intent.action.OTA_REPORT_DOWNLOAD_RESULT")
            val bundle = Bundle()
            bundle.putString("data", downloadResult)
            intent.putExtras(bundle)
            intent.setPackage("com.oplus.ota")
            context.startService(intent)
        }

        val pushResult = PersistentPrefStore.getInstance().getString("push_result_feedback")
        if (!TextUtils.isEmpty(pushResult)) {
            OtaPushHelper.reportPushResult(context, pushResult)
        }

        val resultContext = service.serviceInstance
        // One cached pool, created per call, is shared by the opex download, opex mount and
        // enterprise reports.
        val pool = Executors.newCachedThreadPool()

        val downloadResultByOpex = PersistentPrefStore.getInstance().getString("opex_download_result_feedback")
        if (!TextUtils.isEmpty(downloadResultByOpex)) {
            Logger.debugWithTag(TAG, "Report report opex download result now!")
            pool.execute(DownloadResultFeedbackRunnable(ArrayList(), 0, downloadResultByOpex, resultContext))
        }


        val opexResultInfoList = PersistentPrefStore.getInstance().getString("opex_mount_result_feedback")
        if (!TextUtils.isEmpty(opexResultInfoList)) {
            Logger.debugWithTag("OpexPackageHelper", "Report report opex mount result now!")
            pool.execute(OpexMountResultFeedbackRunnable(ArrayList(), opexResultInfoList, resultContext))
        }

        //for shelf result
        val shelfResult = PersistentPrefStore.getInstance().getString("shelf_result_feedback")
        if (!TextUtils.isEmpty(shelfResult)) {
            // The shelf result is sent only if getExplicitServiceIntent returns non-null; package
            // and component are then forced to the OTA service.
            val explicitIntent = OtaCommonUtil.getExplicitServiceIntent(context, Intent("oplus.intent.action.OTA_REPORT_SHELF_RESULT"))
            if (explicitIntent != null) {
                val bundle = Bundle()
                bundle.putString("data", shelfResult)
                explicitIntent.putExtras(bundle)
                explicitIntent.setPackage("com.oplus.ota")
                explicitIntent.component = ComponentName("com.oplus.ota", "com.oplus.ota.service.OTAService")
                context.startService(explicitIntent)

            }
        }

        val enterpriseResultInfoList = PersistentPrefStore.getInstance().getString("enterprise_update_check_result_feedback")
        if (!TextUtils.isEmpty(enterpriseResultInfoList)) {
            pool.execute(EnterpriseCheckResultFeedbackRunnable(context, enterpriseResultInfoList))
        }
    }
}
