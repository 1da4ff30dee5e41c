/*
 * Runs OTA package downloads through one process-wide manager. scheduleDownload either registers a
 * JobScheduler job for auto download or starts at once, and startDownloadTask picks an
 * OtaDownloadTask or StreamingDownloadTask and submits it to a static executor. When a result
 * comes back, startDownload maps its code to a package status and a stored reason, adds to the
 * download time, writes each package's state to the database and notifies the observer and the job
 * service. The downloading flag rejects overlapping starts, and a Wi-Fi lock is held from the
 * submit until the result is handled.
 */
package app.download;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.RemoteException;

import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PrefManager;
import app.prefs.SharedPrefsStore;
import app.sota.ShelfOtaUtils;

import com.oplus.app.job.OplusJobInfo;
import com.oplus.os.OplusBuild;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.download.AutoDownloadJobService;
import com.oplus.ota.download.DownloadResult;
import com.oplus.ota.service.OTAService;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import job.JobUtils;
import ota.util.Logger;
import ota.AbUpdateUtils;
import ota.report.OtaReporter;

public final class OtaDownloadManager implements DownloadListener {
    /**
     * Published only once all fields are set and inside the lock; volatile lets the unlocked first
     * check in getInstance see a fully built manager.
     */
    private static volatile OtaDownloadManager INSTANCE = null;
    /**
     * Starts as a single-thread executor. startDownload shuts it down after each result, and
     * startDownloadTask then replaces it with a cached thread pool.
     */
    private static ExecutorService taskExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, "TaskProcessor");
        }
    });
    private Context context;
    /**
     * When set, pauses are handed to it and cancels and ended downloads are reported to it; it is
     * cast to AutoDownloadJobService.
     */
    private AutoDownloadCallback jobService;
    private DownloadTask downloadTask;
    private ProgressObserver progressObserver;
    /**
     * The request last passed to startDownloadTask; it is copied into a new PackageListInfo when
     * the task gives back no info.
     */
    private PackageListInfo packageInfo;

    /**
     * Assigned only in startDownloadTask, so handleSuspend, handleFailure and startDownload's
     * failure paths rely on a start having gone through it.
     */
    private DefaultPrefStore settings;
    private PackageListInfo currentPackageInfo;

    /**
     * Passed to DownloadTask.pause, where true logs as an auto pause and false as a manual one; it
     * starts true and goes back to true after each pause.
     */
    private boolean paused;
    private boolean downloading;

    private WifiManager.WifiLock wifiLock;

    private boolean jobSchedulingEnabled;

    public static OtaDownloadManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (OtaDownloadManager.class) {
                if (INSTANCE == null) {
                    OtaDownloadManager manager = new OtaDownloadManager();
                    manager.downloading = false;
                    manager.currentPackageInfo = null;
                    manager.paused = true;
                    manager.context = context.getApplicationContext();
                    manager.wifiLock = ((WifiManager) manager.context.getSystemService("wifi"))
                            .createWifiLock("com.oplus.ota.wifi_lock");
                    // The lock is not reference-counted, so a single release frees it however many
                    // times startDownloadTask acquired it.
                    manager.wifiLock.setReferenceCounted(false);
                    manager.jobSchedulingEnabled = true;
                    INSTANCE = manager;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Stops the task and asks an attached job service to cancel its auto download.
     */
    public final void cancelDownload() {
        Logger.d("OtaDownloadManager", "cancelDownload");
        try {
            // keeps the RemoteException handler below compilable
            if (false) {
                throw (RemoteException) null;
            }
            Logger.d("OtaDownloadManager", "processCancelDownloadEvent");
            DownloadTask downloadTask = this.downloadTask;
            if (downloadTask != null) {
                downloadTask.cancel();
            }
            // While a download is running, the task is reset later in startDownload's CANCELED
            // branch; otherwise it is reset here.
            if (!this.downloading) {
                DownloadTask task = this.downloadTask;
                if (task != null) {
                    task.reset();
                }
            }
            AutoDownloadCallback jobService = this.jobService;
            if (jobService != null) {
                ((AutoDownloadJobService) jobService).cancelAutoDownload();
            }
        } catch (RemoteException e) {
            Logger.error("OtaDownloadManager", "" + e);
        }
    }

    public final void clearJobService() {
        this.jobService = null;
    }

    /**
     * Records a pause: adds this session's elapsed time to total_download_time, sets status 4 and
     * stores the reason. Unlike handleFailure, it keeps downloadedSizes and does not reset the
     * task.
     */
    private void handleSuspend(int reasonCode) {
        if (this.currentPackageInfo == null) {
            return;
        }
        long everyBeginTime = DefaultPrefStore.getInstance().getLongOrDefault("every_download_begin_time", -1);
        long totalTime = DefaultPrefStore.getInstance().getLongOrDefault("total_download_time", 0);
        // Elapsed time is measured from every_download_begin_time, written at each submit; for
        // example, a begin of 1,000 and a current time of 61,000 add 60,000 ms.
        DefaultPrefStore.getInstance().putLong2("total_download_time", (totalTime + Math.abs(System.currentTimeMillis() - everyBeginTime)));
        this.currentPackageInfo.status = 4;
        this.settings.putInt2(reasonCode, "reason");
    }

    /**
     * Records a failure: stores the status and reason, zeroes each downloaded size, adds the
     * elapsed time, resets the task and removes cdn_header_field.
     */
    private void handleFailure(int status, int reasonCode) {
        if (this.currentPackageInfo == null) {
            return;
        }
        this.currentPackageInfo.status = status;
        this.settings.putInt2(reasonCode, "reason");
        for (int i = 0; i < this.currentPackageInfo.downloadedSizes.size(); i++) {
            this.currentPackageInfo.downloadedSizes.set(i, 0L);
        }

        long everyBeginTime = DefaultPrefStore.getInstance().getLongOrDefault("every_download_begin_time", -1);
        long totalTime = DefaultPrefStore.getInstance().getLongOrDefault("total_download_time", 0);
        DefaultPrefStore.getInstance().putLong2("total_download_time", (totalTime + Math.abs(System.currentTimeMillis() - everyBeginTime)));
        this.downloadTask.reset();
        DefaultPrefStore.getInstance().removeKey("cdn_header_field");
    }

    /**
     * Saves and then forwards the given info; the observer must be set and must be an OTAService,
     * since it is cast without a null check.
     */
    public final void notifyDownloadResult(PackageListInfo packageListInfo) {
        savePackageStates(packageListInfo);
        ((OTAService) this.progressObserver).handleDownloadStatus(packageListInfo);
    }

    /** Records each package's download state, size reached and file in the package table. */
    private static void savePackageStates(PackageListInfo info) {
        // md5s sets the loop length, so downloadStates, downloadedSizes and paths each need at
        // least as many entries; each index becomes one database update.
        for (int i = 0; i < info.md5s.size(); i++) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("md5", info.md5s.get(i));
            values.put("download_state", info.downloadStates.get(i));
            values.put("downloaded_size", info.downloadedSizes.get(i));
            values.put("path", info.paths.get(i));
            DbHelper.getInstance().updateState(values, false);
        }
    }

    /**
     * Stores z as the pause mode and drops any pending auto-download job. With a job service
     * attached, the pause goes to it and the task is not paused here; otherwise only a running
     * download is paused.
     */
    public final void pauseDownload(boolean z) {
        this.paused = z;
        if (JobUtils.hasPendingJob(this.context)) {
            JobUtils.cancelPendingJob(this.context);
        }
        AutoDownloadCallback jobService = this.jobService;
        if (jobService != null) {
            ((AutoDownloadJobService) jobService).pauseAutoDownload();
            return;
        }
        try {
            // keeps the RemoteException handler below compilable
            if (false) {
                throw (RemoteException) null;
            }
            if (!this.downloading) {
                Logger.warn("OtaDownloadManager", "not downloading, can't pause!");
                return;
            }
            pausePendingDownload();
        } catch (RemoteException e) {
            Logger.error("OtaDownloadManager", "" + e);
        }
    }

    /**
     * Leaves paused unchanged, so the task receives whatever mode pauseDownload or the last pause
     * left, which is true by default.
     */
    public final void pauseForAutoJob() {
        try {
            // keeps the RemoteException handler below compilable
            if (false) {
                throw (RemoteException) null;
            }
            Logger.d("OtaDownloadManager", "DownloadStub pause due to auto job!");
            if (!this.downloading) {
                Logger.warn("OtaDownloadManager", "not downloading, can't pause!");
                return;
            }
            pausePendingDownload();
        } catch (RemoteException e) {
            Logger.error("OtaDownloadManager", "" + e);
        }
    }

    private void pausePendingDownload() {
        Logger.d("OtaDownloadManager", "processPauseDownloadEvent");
        if (this.paused) {
            Logger.d("OtaDownloadManager", "auto download pause, auto pause!");
        } else {
            Logger.d("OtaDownloadManager", "manual download pause, manual pause!");
        }
        DownloadTask downloadTask = this.downloadTask;
        if (downloadTask != null) {
            // The task gets the current mode, then the flag goes back to true, so a later
            // pauseForAutoJob counts as auto unless pauseDownload(false) runs first. Nothing
            // happens when no task exists.
            downloadTask.pause(this.paused);
            this.paused = true;
        }
    }

    /**
     * Drops the observer and the job service and frees the Wi-Fi lock; startDownloadTask then
     * stops at its observer check until setProgressObserver is called again.
     */
    public final void release() {
        this.progressObserver = null;
        this.wifiLock.release();

        this.jobService = null;
    }

    /**
     * When the database shows zero bytes downloaded, records a start time, a thread count (default
     * 3) and a zero total time. With auto_download on, it schedules job 2002101 for
     * AutoDownloadJobService, or returns if a job is already pending. If auto download is off, or
     * scheduling does not succeed or throws, it starts the task at once.
     */
    public final void scheduleDownload(PackageListInfo packageListInfo) {
        if (0 == DbHelper.getInstance().getDownloadedSize()) {
            // first download record download start time
            DefaultPrefStore.getInstance().putLong2("download_begin_time", System.currentTimeMillis());
            // record download threads number
            int threadNumber = new PrefManager(this.context, 0).getInt(3, "key_download_threads_number");
            DefaultPrefStore.getInstance().putInt2(threadNumber, "download_threads_number");
            // reset the total download time
            DefaultPrefStore.getInstance().putLong2("total_download_time", 0);
        }
        boolean isAutoDownload = DefaultPrefStore.getInstance().getBooleanOrDefault("auto_download", false);
        if (!isAutoDownload || !this.jobSchedulingEnabled) {
            Logger.error("OtaDownloadManager", "Do not set AutoDownloadJob");
        } else {
            if (JobUtils.hasPendingJob(this.context)) {
                Logger.error("OtaDownloadManager", "some job has already been in pending list, don`t add again!");
                return;
            }
            try {
                JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService("jobscheduler");
                JobInfo.Builder builder = new JobInfo.Builder(2002101,
                        new ComponentName(this.context.getPackageName(), AutoDownloadJobService.class.getName()));
                // The extra job options are optional: if this builder fails, the error is logged
                // and the plain builder is still scheduled.
                try {
                    OplusJobInfo.Builder oplusBuilder = new OplusJobInfo.Builder(builder);
                    oplusBuilder.setExtraJob(true);
                    oplusBuilder.setHasCpuConstraint(true);
                    oplusBuilder.setRequiresProtectFore(true, OplusJobInfo.PROTECT_FORE_NET);
                } catch (Throwable t) {
                    Logger.error("OTAStrategy",
                            "osVersion:" + OplusBuild.getOplusOSVERSION() + " oplusBuilder failed:" + t.toString());
                }
                // The job runs no later than two hours (7,200,000 ms) after scheduling.
                builder.setOverrideDeadline(7200000L);
                // a failed schedule falls back to a manual download
                if (jobScheduler.schedule(builder.build()) == 1) {
                    Logger.error("OtaDownloadManager", "auto download start, schedule job!");
                    return;
                }
            } catch (Exception e) {
                Logger.d("OTAStrategy", "oplus schedulejob is not supported");
            }
        }
        Logger.d("OtaDownloadManager", "manual download start!");
        startDownloadTask(packageListInfo);
    }

    public final void setJobService(AutoDownloadCallback jobService) {
        this.jobService = jobService;
    }

    public final void setProgressObserver(ProgressObserver progressObserver) {
        this.progressObserver = progressObserver;
    }

    public final void startDownload(PackageListInfo packageListInfo) {
        try {
            // Picks the DownloadResult whose code equals resultCode. If none matches, get() throws
            // and the catch below records status 6 with reason -4.
            DownloadResult downloadResult = (DownloadResult) Arrays.stream(DownloadResult.values())
                    .filter(new PackageResultMatcher(packageListInfo))
                    .findFirst().get();
            Logger.i("OtaDownloadManager", "download result = [" + downloadResult + "]");
            this.currentPackageInfo = this.downloadTask.getCurrentPackageInfo();
            // Failures go through handleFailure(status, reason) and pauses through
            // handleSuspend(reason); for example, FAILED_NO_SPACE gives status 9 and reason -3,
            // and PAUSED_WAIT_WIFI gives status 4 and reason -6.
            switch (downloadResult) {
                case EXCEPTION_PIECE_INFO_ERROR:
                    handleFailure(22, -24);
                    break;
                case EXCEPTION_URL_ERROR:
                    handleFailure(21, -23);
                    break;
                case EXCEPTION_RENAME_FAILED:
                    handleFailure(20, -22);
                    break;
                case FAILED_UPDATE_DB_ERROR:
                    handleFailure(19, -21);
                    break;
                case FAILED_EXCEPTION_DOWNLOAD_ERROR:
                    handleFailure(18, -20);
                    break;
                case FAILED_DOWNLOAD_SIZE_NOT_MATCH:
                    handleFailure(17, -19);
                    break;
                case FAILED_SERVER_SUPPORT_CODE:
                    handleFailure(16, -18);
                    break;
                case FAILED_MD5_MISMATCH_ERROR:
                    handleFailure(15, 15);
                    break;
                case FAILED_DOWNLOAD_INTERRUPTED_ERROR:
                    handleFailure(14, -13);
                    break;
                case FAILED_VERIFY_PACKAGE:
                    handleFailure(13, -12);
                    break;
                case FAILED_DOWNLOAD_OPERATION_EXECUTION_ERROR:
                    handleFailure(12, -11);
                    break;
                case FAILED_HASH_MISMATCH_ERROR:
                    handleFailure(11, -10);
                    break;
                case PAUSED_OTHER:
                    handleSuspend(-17);
                    break;
                case PAUSED_PROTOCOL:
                    handleSuspend(-16);
                    break;
                case PAUSED_IO_EXCEPTION:
                    handleSuspend(-14);
                    break;
                case CANCELED:
                    // Gives status 10, zeroes the sizes and resets the task; unlike a failure, it
                    // stores no reason and adds no time.
                    if (this.currentPackageInfo != null) {
                        this.currentPackageInfo.status = 10;
                        for (int i = 0; i < this.currentPackageInfo.downloadedSizes.size(); i++) {
                            this.currentPackageInfo.downloadedSizes.set(i, 0L);
                        }
                        this.downloadTask.reset();
                    }
                    break;
                case PAUSED_NETWORK_ERR:
                    handleSuspend(-8);
                    break;
                case PAUSED_WAIT_NETWORK:
                    handleSuspend(-7);
                    break;
                case PAUSED_WAIT_WIFI:
                    handleSuspend(-6);
                    break;
                case PAUSED_AUTO_JOB:
                    handleSuspend(-9);
                    break;
                case PAUSED_MANUAL:
                    handleSuspend(-5);
                    break;
                case FAILED_NO_SPACE:
                    handleFailure(9, -3);
                    break;
                case FAILED_FILE_DELETE:
                    handleFailure(8, -2);
                    break;
                case FAILED:
                    handleFailure(6, -1);
                    break;
                case SUCCESS:
                    // Gives status 5 and leaves the sizes, the task and the stored reason as they
                    // are.
                    if (this.currentPackageInfo != null) {
                        long everyBeginTime = DefaultPrefStore.getInstance().getLongOrDefault("every_download_begin_time", -1);
                        long totalTime = DefaultPrefStore.getInstance().getLongOrDefault("total_download_time", 0);
                        DefaultPrefStore.getInstance().putLong2("total_download_time", (totalTime + Math.abs(System.currentTimeMillis() - everyBeginTime)));
                        this.currentPackageInfo.status = 5;
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.warn("OtaDownloadManager", "InterruptedException in startdownload " + e);
            e.printStackTrace();
            // Any exception, including a missing result match or a null task, becomes status 6
            // with reason -4; when the task gave no info, a copy of the requested package is used.
            if (this.currentPackageInfo == null) {
                this.currentPackageInfo = new PackageListInfo(this.packageInfo);
            }
            this.currentPackageInfo.status = 6;
            this.settings.putInt2(-4, "reason");
            for (int i = 0; i < this.currentPackageInfo.downloadedSizes.size(); i++) {
                this.currentPackageInfo.downloadedSizes.set(i, 0L);
            }

            this.downloadTask.reset();
        } finally {
            // Once the executor is shut down, the next startDownloadTask creates a new pool. Only
            // after a cancel (status 10) does it wait up to 3 seconds for running work to end; the
            // Wi-Fi lock is released in every case.
            taskExecutor.shutdown();
            if (this.currentPackageInfo != null && this.currentPackageInfo.status == 10) {
                try {
                    taskExecutor.awaitTermination(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.wifiLock.release();
        }
        // Reached when the task returned no info and nothing threw: records the same status 6 and
        // reason -4 as the catch, but leaves the task un-reset.
        if (this.currentPackageInfo == null) {
            this.currentPackageInfo = new PackageListInfo(this.packageInfo);
            this.currentPackageInfo.status = 6;
            this.settings.putInt2(-4, "reason");
            for (int i = 0; i < this.currentPackageInfo.downloadedSizes.size(); i++) {
                this.currentPackageInfo.downloadedSizes.set(i, 0L);
            }
        }
        // State is saved before the observer and job service are told. downloading is cleared only
        // after them, so a start made from those callbacks is refused.
        savePackageStates(this.currentPackageInfo);
        ProgressObserver progressObserver = this.progressObserver;
        if (progressObserver != null) {
            ((OTAService) progressObserver).handleDownloadStatus(this.currentPackageInfo);
        } else {
            Logger.error("OtaDownloadManager", "progress observer is null in processStartDownloadEvent");
        }
        AutoDownloadCallback jobService = this.jobService;
        if (jobService != null) {
            ((AutoDownloadJobService) jobService).onAutoDownloadInterrupted();
        }
        this.downloading = false;
    }

    /**
     * Stores the package, checks guards, picks a task type and submits it; downloading is set
     * before the submit and cleared again if the submit is rejected.
     */
    public final void startDownloadTask(PackageListInfo packageListInfo) {
        this.packageInfo = packageListInfo;
        if (this.packageInfo == null) {
            return;
        }

        SharedPrefsStore prefDb = DefaultPrefStore.getInstance();
        boolean needClearCache = prefDb.getBooleanOrDefault("clear_data_query_again", false);
        boolean isAutoDownload = prefDb.getBooleanOrDefault("auto_download", false);
        // A pending data clear blocks only auto downloads; a manual start still goes ahead.
        if (needClearCache && isAutoDownload) {
            Logger.d("OtaDownloadManager", "need clear data,not allow auto download");
            return;
        }

        if (this.downloading) {
            Logger.warn("OtaDownloadManager", "already downloading!! do not accept new request!!!!");
            return;
        }

        // update_state 2 and reason 0 are written before the observer check, so they are stored
        // even when the start then stops for a missing observer.
        prefDb.putInt2(2, "update_state");
        prefDb.putInt2(0, "reason");

        if (this.packageInfo != null) {
            this.settings = DefaultPrefStore.getInstance();
            Logger.d("OtaDownloadManager", "processStartDownloadEvent");
            if (this.progressObserver == null) {
                Logger.warn("OtaDownloadManager", "no ProgressObserver registered! init first!");
                return;
            }

            if (this.downloading) {
                Logger.warn("OtaDownloadManager", "already downloading! do not accept new request!!!!");
                return;
            }

            this.currentPackageInfo = null;
            this.wifiLock.acquire();
            if (taskExecutor.isShutdown()) {
                taskExecutor = Executors.newCachedThreadPool();
            }

            // StreamingDownloadTask is used only when no packages are installing and
            // isVirtualAbSau is true; every other case uses OtaDownloadTask.
            if (ShelfOtaUtils.hasInstallingPackages()) {
                this.downloadTask = new OtaDownloadTask(this.context, this.packageInfo, this);
            } else if (AbUpdateUtils.isVirtualAbSau()) {
                this.downloadTask = new StreamingDownloadTask(this.context, this.packageInfo, this);
            } else {
                this.downloadTask = new OtaDownloadTask(this.context, this.packageInfo, this);
            }
            this.downloading = true;
            try {
                taskExecutor.submit(this.downloadTask);
                // Written only after a successful submit; the pause, failure and success handlers
                // measure elapsed time from it.
                DefaultPrefStore.getInstance().putLong2("every_download_begin_time", System.currentTimeMillis());
                OtaReporter.reportDownloadStart(this.context, DbHelper.getInstance().getDownloadedSize());
            } catch (RejectedExecutionException e) {
                Logger.warn("OtaDownloadManager", "click too quick");
                this.downloading = false;
                return;
            }
        }
    }

    /**
     * The unit of work run on taskExecutor. startDownload reads getCurrentPackageInfo for the
     * result and calls reset after failures and cancels, and pause receives the paused flag.
     */
    public interface DownloadTask extends Runnable {

        void cancel();

        PackageListInfo getCurrentPackageInfo();

        void reset();

        void pause(boolean z);
    }
}
