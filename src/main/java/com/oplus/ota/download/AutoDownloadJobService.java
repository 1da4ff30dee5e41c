/*
 * Runs the automatic update download as a scheduled job and hands the work to the shared
 * OtaDownloadManager. onCreate registers this service with the manager and onDestroy clears it
 * again. onStartJob keeps the job parameters and starts a download of all update packages from the
 * database. The three AutoDownloadCallback methods end the job through jobFinished without a
 * reschedule, but only while a job is held and has not been stopped.
 */
package com.oplus.ota.download;

import app.download.AutoDownloadCallback;
import app.download.OtaDownloadManager;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.oplus.ota.db.PackageListInfo;

import ota.util.Logger;

import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;

public class AutoDownloadJobService extends JobService implements AutoDownloadCallback {
    /**
     * Null until onStartJob accepts a job; while it is null the callbacks do nothing.
     */
    private JobParameters jobParams = null;
    /**
     * Set to this in onCreate and used as the Context when onStartJob has to fetch the manager
     * again.
     */
    private AutoDownloadJobService self = null;
    private OtaDownloadManager downloadManager;
    /**
     * Cleared by onStopJob and set again by onStartJob; while it is false the callbacks skip
     * jobFinished.
     */
    private boolean active = true;

    @Override // app.download.AutoDownloadCallback
    public final void cancelAutoDownload() {
        JobParameters jobParameters;
        if (active && (jobParameters = this.jobParams) != null) {
            Logger.debugWithTag("AutoDownloadJobService", "cancel auto download process, finish the job!");
            jobFinished(jobParameters, false);
        }
    }

    @Override // app.download.AutoDownloadCallback
    public final void onAutoDownloadInterrupted() {
        JobParameters jobParameters;
        if (active && (jobParameters = this.jobParams) != null) {
            Logger.debugWithTag("AutoDownloadJobService", "some thing happen in auto download process, finish the job!");
            jobFinished(jobParameters, false);
        }
    }

    @Override // app.download.AutoDownloadCallback
    public final void pauseAutoDownload() {
        JobParameters jobParameters;
        if (active && (jobParameters = this.jobParams) != null) {
            Logger.debugWithTag("AutoDownloadJobService", "pause auto download process, finish the job!");
            jobFinished(jobParameters, false);
        }
    }

    @Override // android.app.Service
    public final void onCreate() {
        Logger.debugWithTag("AutoDownloadJobService", "onCreate");
        super.onCreate();
        this.self = this;
        OtaDownloadManager instance = OtaDownloadManager.getInstance(this);
        this.downloadManager = instance;
        // Must stay paired with clearJobService in onDestroy so the manager does not keep a
        // destroyed service.
        instance.setJobService(this);
    }

    @Override // android.app.Service
    public final void onDestroy() {
        Logger.debugWithTag("AutoDownloadJobService", "onDestroy");
        super.onDestroy();
        this.downloadManager.clearJobService();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debugWithTag("AutoDownloadJobService", "onStartCommand");
        return 2;
    }

    @Override
    public final boolean onStartJob(JobParameters jobParameters) {
        Logger.debugWithTag("AutoDownloadJobService", "onStartJob");
        // The default of -1 means a missing update_state never ends the job here; returning false
        // tells the scheduler no work is running.
        if (DefaultPrefStore.getInstance().getInt(-1, "update_state") >= 6) {
            Logger.debugWithTag("AutoDownloadJobService", "ota has finished, end the job!");
            return false;
        }
        // Stored before the job id check so the callbacks can finish this job, and active is reset
        // in case an earlier onStopJob cleared it.
        this.jobParams = jobParameters;
        this.active = true;
        if (2002101 == jobParameters.getJobId()) {
            DefaultPrefStore.getInstance().putBoolean("auto_download", true);
            PackageListInfo allUpdatePackageList = DbHelper.getInstance().getAllUpdatePackageList();
            OtaDownloadManager otaDownloadManager = this.downloadManager;
            // When the manager is missing it is fetched and registered again, and no download is
            // started in this call.
            if (otaDownloadManager != null) {
                otaDownloadManager.startDownloadTask(allUpdatePackageList);
            } else {
                this.downloadManager = OtaDownloadManager.getInstance(this.self);
                this.downloadManager.setJobService(this);
            }
            // True keeps the job running after this method returns, until jobFinished is called.
            return true;
        }
        Logger.debugWithTag("AutoDownloadJobService", "jobId is wrong!");
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters jobParameters) {
        Logger.debugWithTag("AutoDownloadJobService", "onStopJob");
        this.active = false;
        this.downloadManager.pauseForAutoJob();
        // Returning true asks the scheduler to reschedule the stopped job.
        return true;
    }
}
