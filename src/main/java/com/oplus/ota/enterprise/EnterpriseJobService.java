/*
 * Runs a scheduled job that does its work on a background thread, but only when mobile data is
 * connected and the device is neither in deep sleep nor within five minutes of a deep-sleep
 * network restore. That thread sends a check-update intent to EnterpriseOTAService, waits 1.5
 * seconds, reports a stored install result, may request a download, and then finishes the job. The
 * job parameters and context are kept in fields so the thread can call jobFinished later.
 * onDestroy schedules the next check cycle and asks for the process to stop when idle.
 */
package com.oplus.ota.enterprise;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;

import app.ota.core.ServerConfig;

import ota.enterprise.EnterpriseOtaStrategy;
import ota.enterprise.EnterprisePrefs;

import ota.strategy.OtaStrategy;

import ota.util.ConditionChecker;
import ota.util.LogMessageBuilder;
import ota.util.Logger;

public class EnterpriseJobService extends JobService {
  private JobParameters jobParams = null;
  private Context context = null;
  private EnterprisePrefs prefs;

  @Override
  public final void onCreate() {
    Logger.debugWithTag("EnterpriseJobService", "onCreate");
    super.onCreate();
    this.context = this;
    this.prefs = new EnterprisePrefs(this);
  }

  @Override
  public final boolean onStartJob(JobParameters jobParameters) {
    Logger.debugWithTag("EnterpriseJobService", "onStartJob");
    this.jobParams = jobParameters;
    // Only job id 20200628 is handled; any other id is finished at once without a retry.
    if (20200628 == jobParameters.getJobId()) {
      if (!ConditionChecker.isMobileDataConnected(this.context)) {
        Logger.debugWithTag("EnterpriseJobService", "no network");
        // Passing false to jobFinished asks for no reschedule; the method still returns true, but
        // the job has already been finished.
        jobFinished(this.jobParams, false);
        return true;
      }
      // Defaults to 0 when the property is unset, so the check below then compares against time
      // since boot.
      long restoreTime = SystemProperties.getLong("sys.deepsleep.restore.network", 0L);
      Logger.debugWithTag(
          "EnterpriseJobService",
          LogMessageBuilder.appendLong("deepSleepRestoreTime: ", restoreTime, ", and current time: ")
              .append(SystemClock.elapsedRealtime())
              .toString());
      // 300000 ms is five minutes: with a restore at 100000 and now 350000, the gap is 250000, so
      // the work is skipped and the job finishes.
      if (SystemClock.elapsedRealtime() - restoreTime >= 300000) {
        int deepSleepStatus = 0;
        try {
          // If the setting is missing, the status stays 0 and the device is treated as not in deep
          // sleep.
          deepSleepStatus = Settings.System.getInt(getContentResolver(), "oplus_deep_sleep_status");
        } catch (Settings.SettingNotFoundException e) {
          e.printStackTrace();
        }
        LogMessageBuilder.logInt("isInDeepSleepMode: ", deepSleepStatus, "EnterpriseJobService");
        if (1 != deepSleepStatus) {
          new Thread(new DeepSleepRestoreTask(this)).start();
          // Returning true leaves the job running; DeepSleepRestoreTask calls jobFinished when it
          // completes.
          return true;
        }
      }
      Logger.debugWithTag("EnterpriseJobService", "deep sleep restore");
      jobFinished(this.jobParams, false);
      return true;
    }
    Logger.debugWithTag("EnterpriseJobService", "jobId is wrong!");
    jobFinished(this.jobParams, false);
    return true;
  }

  @Override
  public final boolean onStopJob(JobParameters jobParameters) {
    Logger.debugWithTag("EnterpriseJobService", "onStopJob");
    // Returning true asks the job scheduler to reschedule the job; the background thread is not
    // interrupted here.
    return true;
  }

  @Override
  public final void onDestroy() {
    Logger.debugWithTag("EnterpriseJobService", "onDestroy");
    // Runs on each destruction, so the next check is scheduled even when the job exited early.
    EnterpriseOtaStrategy.scheduleCheckCycleJob(this.context);
    OtaStrategy.sendKillSelfWhenIdle(this.context);
    super.onDestroy();
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    Logger.debugWithTag("EnterpriseJobService", "onStartCommand");
    // 2 is Service.START_NOT_STICKY, so a killed service is not recreated for plain start
    // commands.
    return 2;
  }

  private final class DeepSleepRestoreTask implements Runnable {

    DeepSleepRestoreTask(Context context) {
      // Overwrites the outer service's context field with the one passed in, which at the only
      // call site is the service itself.
      EnterpriseJobService.this.context = context;
    }

    @Override
    public final void run() {
      int netState = ConditionChecker.getNetworkType(EnterpriseJobService.this.context);
      LogMessageBuilder.logInt("netState = ", netState, "EnterpriseJobService");
      EnterpriseJobService.this.notifyDialog();
      try {
        // The pause comes after the check-update intent is sent and before the install result is
        // read and a download is requested.
        Thread.sleep(1500);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      boolean needReportInstallResult =
          EnterpriseJobService.this.prefs.getBooleanOrDefault("needReportInstallResult", false);
      String installResult = EnterpriseJobService.this.prefs.getStringOrDefault("installResult", "");
      Logger.debugWithTag(
          "EnterpriseJobService",
          "needReportInstallResult = "
              + needReportInstallResult
              + "  ,installResult = "
              + installResult);
      // Only the stored values "SUCCESS" and "FAIL" are reported; the RESULT extra is true for
      // success and false for failure.
      if (needReportInstallResult
          && (installResult.equals("SUCCESS") || installResult.equals("FAIL"))) {
        Intent intent = new Intent("oplus.intent.ota.enterprise.REPORT_INSTALL_RESULT");
        intent.putExtra("RESULT", installResult.equals("SUCCESS"));
        intent.setComponent(
            new ComponentName(
                "com.oplus.ota", "com.oplus.ota.enterprise.EnterpriseOTAService"));
        EnterpriseJobService.this.context.startService(intent);
      }
      // A download is requested only when the reported network type is 2.
      if (netState == 2) {
        EnterpriseJobService.this.startDownload();
      }
      // Finishes the job without reschedule on every normal path through the thread.
      EnterpriseJobService.this.jobFinished(EnterpriseJobService.this.jobParams, false);
    }
  }

  void startDownload() {
    Intent intent = new Intent("oplus.intent.ota.enterprise.DOWNLOAD");
    intent.setComponent(
        new ComponentName("com.oplus.ota", "com.oplus.ota.enterprise.EnterpriseOTAService"));
    this.context.startService(intent);
  }

  void notifyDialog() {
    Logger.warnWithTag("EnterpriseJobService", "Trigger a DI task");
    // Nothing is sent unless the server configuration enables the enterprise update entry.
    if (ServerConfig.showEnterpriseUpdateEntry) {
      Intent intent = new Intent("oplus.intent.ota.enterprise.CHECK_UPDATE_DI");
      intent.setComponent(
          new ComponentName(
              "com.oplus.ota", "com.oplus.ota.enterprise.EnterpriseOTAService"));
      this.context.startService(intent);
    }
  }
}
