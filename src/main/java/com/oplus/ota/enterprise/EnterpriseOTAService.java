/*
 * Runs an Android background service that drives an enterprise over-the-air update: querying for
 * an update with a six-character verify code, downloading the package, checking it, handing it to
 * an A/B install task and finally rebooting. Work arrives from intents sent to onStartCommand,
 * from calls on EnterpriseBinder by a bound client, and from callbacks of the download manager and
 * the A/B install listener. Most of it becomes numbered messages for UpdateHandler, which runs on
 * one background HandlerThread, while query, install and report work runs on a cached thread pool.
 * Progress is kept as an integer OTA state through EnterpriseDbUtil and in prefs, and each change
 * is passed to the single static observer mEntryObserver when one is registered. onCreate must run
 * before every other entry point, because it builds the handler, executor, prefs and managers they
 * all use.
 */
package com.oplus.ota.enterprise;

import android.app.OplusWhiteListManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;

import abupdate.AbUpdateConstants;
import ota.AbUpdateManager;
import ota.AbUpdateManager.UpdateStateListener;
import ota.AbUpdateUtils;
import app.remote.IDownloadInfoCallback;
import app.ota.core.ServerConfig;
import app.enterprise.db.EnterpriseDbUtil;
import ota.enterprise.EnterpriseNotificationHelper;
import ota.enterprise.EnterpriseOtaDialogHelper;
import ota.enterprise.EnterpriseOtaStrategy;
import ota.enterprise.EnterprisePrefs;
import ota.enterprise.OtaFileManager;
import install.AbInstallTask;
import install.InstallTask;
import app.prefs.DefaultPrefStore;
import enterprise.report.EnterpriseReportUtil;
import app.upgrade.InstallResultReporter;
import app.upgrade.UpgradeRequestThread;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.enterprise.download.EnterpriseDownloadInfo;
import com.oplus.ota.enterprise.download.EnterpriseDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ota.util.ConditionChecker;
import ota.util.LogMessageBuilder;
import ota.util.Logger;
import app.upgrade.UpgradeCodeUtil;

public class EnterpriseOTAService extends Service {
    /**
     * Static, so every instance shares it. It holds the one client given to
     * registerUpdateObserver, is replaced by each new registration and is set to null by
     * unRegisterUpdateObserver. Every callback checks it for null and only logs when no client is
     * set.
     */
    public static IObserver mEntryObserver = null;
    // OTA states in which a new update query is skipped
    private static final ArrayList<Integer> NO_QUERY_STATES = new ArrayList<>();
    /**
     * Started in onCreate. Its looper backs mHandler, so queued messages are handled one at a time
     * in the order they were sent.
     */
    private final HandlerThread mHandlerTh = new HandlerThread("EnterpriseOTAService", Process.THREAD_PRIORITY_BACKGROUND);
    private EnterpriseDownloadManager mDownloadManager;
    private Context mAttachContext;
    private ExecutorService mExecutorService;
    private PowerManager mPowerManager;
    private UpdateHandler mHandler;
    /**
     * Set true only by the CHECK_UPDATE_DI intent and set false by queryUpdate and
     * startQueryUpdate. The handler resets it to false once it consumes a query result, so a query
     * started by that intent ends in handlePushVersion or silently instead of in an observer call.
     */
    private boolean mIsDI;
    /**
     * Holds the code used by the latest query. Cases 102, 103 and 104 of the handler store it in
     * prefs under "verifyCode", so it must be set before UpgradeRequestThread starts.
     */
    private String mVerifyCode = "";
    /**
     * Created on the first bind and returned again for every later bind.
     */
    private EnterpriseBinder mBinder;
    private EnterprisePrefs mPrefs;
    private OplusWhiteListManager whiteListManager;

    /**
     * Passed to each AbInstallTask by startInstallTask. Each progress callback writes an OTA
     * state, stores the fraction in prefs for the notification, refreshes the notification and
     * forwards the value to the observer. The observer methods do not match the callback names:
     * verify progress goes to onTimeRemaining, finalize progress to onFractionUpdate and download
     * progress to onSpeedUpdate.
     */
    private UpdateStateListener updateListener = new UpdateStateListener() {
        @Override
        public void onVerifyProgress(float percent) {
            Logger.d("EnterpriseOTAService", "IABUpdateStateListener onUpdateVerifying ,progress=" + percent);
            // The states written here (18, 11 and 9) are all in NO_QUERY_STATES, so a query is
            // refused while the install reports progress. After a restart,
            // updateLastUnexpectedState turns any of them into state 7.
            EnterpriseDbUtil.setOtaState(18, mAttachContext);
            mPrefs.putFloat2("ab_verifying_progress_float", percent);
            EnterpriseNotificationHelper.getInstance(mAttachContext).showVerifyingProgress();
            if (mEntryObserver != null) {
                try {
                    mEntryObserver.onTimeRemaining(percent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d("EnterpriseOTAService", "mEntryObserver is null");
            }
        }

        @Override
        public void onFinalizeProgress(float percent) {
            Logger.d("EnterpriseOTAService", "IABUpdateStateListener onUpdateFinalizing ,progress=" + percent);
            EnterpriseDbUtil.setOtaState(11, mAttachContext);
            mPrefs.putFloat2("ab_finalizing_progress_float", percent);
            EnterpriseNotificationHelper.getInstance(mAttachContext).showFinalizingProgress();
            if (mEntryObserver != null) {
                try {
                    mEntryObserver.onFractionUpdate(percent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d("EnterpriseOTAService", "mEntryObserver is null");
            }
        }

        @Override
        public void onDownloadProgress(float progress) {
            Logger.d("EnterpriseOTAService", "IABUpdateStateListener onProgressUpdated ,progress=" + progress);
            EnterpriseDbUtil.setOtaState(9, mAttachContext);
            mPrefs.putFloat2("ab_update_progress_float", progress);
            EnterpriseNotificationHelper.getInstance(mAttachContext).showUpdateProgress();
            if (mEntryObserver != null) {
                try {
                    mEntryObserver.onSpeedUpdate(progress);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d("EnterpriseOTAService", "mEntryObserver is null");
            }
        }

        @Override
        public void onResult(int resultLogError) {
            // Nothing to do about this callback
        }

        // Unregisters this listener and removes the stage protection added by startInstallTask
        // before it decides whether to retry, so a retry starts from a clean registration and a
        // fresh protection window.
        @Override
        public void onError(int errorCode) {
            Logger.e("EnterpriseOTAService", "IABUpdateStateListener onUpdateError ,errorCode = " + errorCode);
            AbUpdateManager.getInstance().unregisterListener(updateListener);
            whiteListManager.removeStageProtectInfo(mAttachContext.getPackageName());
            mPrefs.putInt2(errorCode, "ab_update_error_code");
            // Error codes -1001, -1002 and -1003 set the retry counter to 3 before the increment
            // below. For example, -1002 followed by flag 100 stores 3 and then 4, and canRetry
            // sees 4.
            switch (errorCode) {
                case -1003:
                case -1002:
                case -1001:
                    new EnterprisePrefs(mAttachContext).putInt2(3, "ab_update_retry_times");
                    break;
            }
            // Reads the global setting "vab_update_user_type", default 0. Only the value 100 leads
            // to the retry or report branch. Any other value sets state 10, clears the stored
            // progress and only notifies the observer.
            int installStep = Settings.Global.getInt(mAttachContext.getContentResolver(), "vab_update_user_type", 0);
            LogMessageBuilder.logWithValue("readLastInstallFlag: ", installStep, "EnterpriseUtil");
            if (installStep == 100) {
                EnterprisePrefs prefs = new EnterprisePrefs(mAttachContext);
                prefs.putInt2(prefs.getIntOrDefault(0, "ab_update_retry_times") + 1, "ab_update_retry_times");
                // A retry reports the failure with 1017, moves back to state 8, tells the observer
                // through onResume2 and hands the same listener to a new AbInstallTask.
                if (EnterpriseOtaStrategy.canRetry(EnterpriseOTAService.this.mAttachContext)) {
                    EnterpriseReportUtil.reportInstallFail(1017, EnterpriseOTAService.this.mAttachContext);
                    EnterpriseDbUtil.setOtaState(8, mAttachContext);
                    EnterpriseNotificationHelper.getInstance(EnterpriseOTAService.this.mAttachContext).showUpdateProgress();
                    if (EnterpriseOTAService.mEntryObserver != null) {
                        try {
                            EnterpriseOTAService.mEntryObserver.onResume2();
                        } catch (RemoteException e) {
                            Logger.e("EnterpriseOTAService", "RemoteException error");
                        }
                    }
                    startInstallTask();
                } else {
                    EnterpriseNotificationHelper.getInstance(EnterpriseOTAService.this.mAttachContext).showUpdateFail();
                    EnterpriseDbUtil.setOtaState(10, mAttachContext);
                    if (EnterpriseOTAService.mEntryObserver != null) {
                        try {
                            EnterpriseOTAService.mEntryObserver.onRetry(errorCode);
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                    }
                    // Without a retry, the result "FAIL" is stored first, so that case 120 or 119
                    // of the handler finds or clears it after the report attempt.
                    mPrefs.writeValue("installResult", "FAIL");
                    EnterpriseReportUtil.reportInstallFail(1017, EnterpriseOTAService.this.mAttachContext);
                    // Queues message 118 with RESULT false, so the handler runs
                    // InstallResultReporter on the executor for this failure.
                    Message message = mHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("RESULT", false);
                    message.what = 118;
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            } else {
                EnterpriseDbUtil.setOtaState(10, mAttachContext);
                mPrefs.putFloat2("ab_update_progress_float", 0.0f);
                if (EnterpriseOTAService.mEntryObserver != null) {
                    try {
                        EnterpriseOTAService.mEntryObserver.onRetry(errorCode);
                    } catch (RemoteException e3) {
                        e3.printStackTrace();
                    }
                } else {
                    Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                }
            }
            // Runs on every error path, and only after the flag has been read above, so the retry
            // decision always sees the value before it is reset.
            AbUpdateUtils.resetLastInstallFlag(mAttachContext, Arrays.asList(100));
        }

        // Sets state 12, the only state in which rebootToInstall goes ahead, and stores
        // is_enterprise_update in the default pref store.
        @Override
        public void onRebootNeeded() {
            Logger.d("EnterpriseOTAService", "IABUpdateStateListener onUpdateSuccess");
            AbUpdateManager.getInstance().unregisterListener(updateListener);
            whiteListManager.removeStageProtectInfo(mAttachContext.getPackageName());
            EnterpriseDbUtil.setOtaState(12, mAttachContext);
            EnterpriseNotificationHelper.getInstance(EnterpriseOTAService.this.mAttachContext).showUpdateSuccess();
            DefaultPrefStore.getInstance().putBoolean2("is_enterprise_update", true);
            if (EnterpriseOTAService.mEntryObserver != null) {
                try {
                    EnterpriseOTAService.mEntryObserver.onFinish();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.d("EnterpriseOTAService", "mEntryObserver is null");
            }
        }
    };
    /**
     * Connects the download manager to handleDownloadInfo. It is handed over through
     * mDownloadManager.init in onCreate, and its asBinder returns null.
     */
    private IDownloadInfoCallback downloadListener = new IDownloadInfoCallback() {
        @Override
        public void notifyDownloadInfo(EnterpriseDownloadInfo mDownloadInfo) {
            EnterpriseOTAService.this.handleDownloadInfo(mDownloadInfo);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    public EnterpriseOTAService() {
    }

    static {
        NO_QUERY_STATES.add(2);
        NO_QUERY_STATES.add(8);
        NO_QUERY_STATES.add(9);
        NO_QUERY_STATES.add(18);
        NO_QUERY_STATES.add(11);
    }

    /**
     * Clears the DI flag and queues message 101 with the stored verify code, or with "000000" when
     * the stored code is not exactly six characters. The fallback has six characters, so it always
     * passes the handler's length check. retryInstall and message 121 call this method.
     */
    private void queryUpdate() {
        this.mIsDI = false;
        String verifyCode = UpgradeCodeUtil.getVerifyCode(this.mAttachContext, "");
        if (verifyCode.length() != 6) {
            verifyCode = "000000";
        }
        Message message = this.mHandler.obtainMessage();
        message.what = 101;
        Bundle bundle = new Bundle();
        bundle.putString("verifyCode", verifyCode);
        message.setData(bundle);
        this.mHandler.sendMessage(message);
    }

    /**
     * The order of steps matters. The thread must be started before its looper is read for
     * UpdateHandler, and the download manager must be initialised before
     * updateLastUnexpectedState, because that method may restart a download.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("EnterpriseOTAService", "EnterpriseOTAService onCreate...");
        this.mAttachContext = getApplicationContext();
        this.mHandlerTh.start();
        this.mHandler = new UpdateHandler(this.mHandlerTh.getLooper());
        this.mExecutorService = Executors.newCachedThreadPool();
        this.mPrefs = new EnterprisePrefs(this.mAttachContext);
        this.mDownloadManager = EnterpriseDownloadManager.getInstance();
        this.mDownloadManager.init(this.mAttachContext, this.downloadListener);
        this.mPowerManager = (PowerManager) this.mAttachContext.getSystemService(Context.POWER_SERVICE);
        this.whiteListManager = new OplusWhiteListManager(this.mAttachContext);
        updateLastUnexpectedState();
    }

    /**
     * Brings the stored state back in line after the service is created again. State -1 or 0
     * initialises the verify code. State 2 (downloading) is resumed or marked paused depending on
     * the network type. Install states 8, 9, 11 and 18 become 7, which message 105 uses to retry
     * the install.
     */
    private void updateLastUnexpectedState() {
        int lastState = EnterpriseDbUtil.getOtaState(this.mAttachContext);
        LogMessageBuilder.logWithValue("updateLastUnexpectedState ,lastState = ", lastState, "EnterpriseOTAService");
        switch (lastState) {
            case -1:
            case 0:
                UpgradeCodeUtil.initVerifyCode(this.mAttachContext);
                break;
            case 2:
                int network = ConditionChecker.getNetworkType(this.mAttachContext);
                // A network type of 0 or below, or exactly 1, marks the download paused: state 5
                // with reason -6. Type 2 resumes it in mode 1. Any other positive type leaves
                // state 2 unchanged.
                if (network <= 0) {
                    EnterpriseDbUtil.setOtaState(5, this.mAttachContext);
                    EnterpriseDbUtil.setDownloadPauseReason(-6, this.mAttachContext);
                    break;
                } else if (2 != network) {
                    if (1 == network) {
                        EnterpriseDbUtil.setOtaState(5, this.mAttachContext);
                        EnterpriseDbUtil.setDownloadPauseReason(-6, this.mAttachContext);
                        break;
                    }
                } else {
                    EnterpriseDownloadInfo info = EnterpriseDbUtil.getDownloadInfo(this.mAttachContext);
                    info.downloadMode = 1;
                    // On a complete download this returns from the whole method, not only from the
                    // switch, so the install-flag reset at the end is skipped. A record with 0 of
                    // 0 bytes also takes this path.
                    if (info.downloadedSize == info.totalSize) {
                        Logger.w("EnterpriseOTAService", "updateLastUnexpectedState: info.downloadedSize == info.totalSize");
                        return;
                    }
                    EnterpriseReportUtil.reportDownloadStart(this.mAttachContext);
                    // The manager is started before state 2 and pause reason 0 are written.
                    // startDownload and message 105 follow the same order.
                    this.mDownloadManager.startDownload(info);
                    EnterpriseDbUtil.setOtaState(2, this.mAttachContext);
                    EnterpriseDbUtil.setDownloadPauseReason(0, this.mAttachContext);
                    break;
                }
                break;
            case 8:
            case 9:
            case 11:
            case 18:
                EnterpriseDbUtil.setOtaState(7, this.mAttachContext);
                break;
        }
        // The state is read again because the switch above may have changed it. The install flag
        // is reset only on virtual A/B devices whose state is not one of the updating states.
        int otaState = EnterpriseDbUtil.getOtaState(this.mAttachContext);
        if (AbUpdateUtils.isVirtualAbEnabled() && !AbUpdateConstants.UPDATING_STATES.contains(otaState)) {
            AbUpdateUtils.resetLastInstallFlag(this.mAttachContext, Arrays.asList(100));
        }
    }

    /**
     * Translates each status the download manager reports into an OTA state, a report and an
     * observer call. Statuses 6 and any unlisted value are ignored.
     */
    void handleDownloadInfo(EnterpriseDownloadInfo mDownloadInfo) {
        int status = mDownloadInfo.status;
        long downloadedSize = mDownloadInfo.downloadedSize;
        long totalSize = mDownloadInfo.totalSize;
        int reason = mDownloadInfo.reasonCode;
        String filePath = mDownloadInfo.filePath;
        switch (status) {
            case 2:
                // A total of zero skips the log line, which avoids dividing by zero. The
                // percentage uses long integer division, so 50 of 200 bytes logs 25%, and 199 of
                // 200 logs 99%.
                if (totalSize != 0) {
                    Logger.d("EnterpriseOTAService", "downloading totalSize=" + totalSize + ", current=" + downloadedSize + " ,== " + (100 * downloadedSize) / totalSize + "%");
                }
                EnterpriseDbUtil.setDownloadProcess(this.mAttachContext, mDownloadInfo.downloadedSize);
                // On every progress report the downloaded byte count is stored and state 2 is set.
                // The observer's onComplete is called for each report, not only at the end.
                EnterpriseDbUtil.setOtaState(2, this.mAttachContext);
                if (mEntryObserver != null) {
                    try {
                        mEntryObserver.onComplete();
                        return;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                    return;
                }
            case 3:
                Logger.d("EnterpriseOTAService", "download paused!");
                // Reason -8 is reported as a download failure and any other reason as a pause.
                // Reason -5 gives state 4 and any other reason state 5. Message 105 resumes only
                // from state 5, so the DOWNLOAD intent does not restart a download paused with -5.
                if (reason == -8) {
                    EnterpriseReportUtil.reportDownloadFail(this.mAttachContext, this.mExecutorService, -8);
                } else {
                    EnterpriseReportUtil.reportDownloadPause(this.mAttachContext);
                }
                EnterpriseDbUtil.setDownloadPauseReason(reason, this.mAttachContext);
                if (reason == -5) {
                    EnterpriseDbUtil.setOtaState(4, this.mAttachContext);
                } else {
                    EnterpriseDbUtil.setOtaState(5, this.mAttachContext);
                }
                if (mEntryObserver != null) {
                    try {
                        mEntryObserver.onProgress(reason);
                        return;
                    } catch (RemoteException e2) {
                        e2.printStackTrace();
                        return;
                    }
                } else {
                    Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                    return;
                }
            case 4:
                // Level 1 is PowerManager.PARTIAL_WAKE_LOCK. The lock keeps the CPU awake while
                // the package is checked and the install is started, and it is released on both
                // exits of this case.
                PowerManager.WakeLock wakeLock = this.mPowerManager.newWakeLock(1, "ota:ota_download_finish");
                wakeLock.acquire();
                Logger.d("EnterpriseOTAService", "download finished! path=" + filePath);
                EnterpriseReportUtil.reportDownloadFinish(this.mAttachContext, this.mExecutorService);
                EnterpriseDbUtil.setDownloadProcess(this.mAttachContext, mDownloadInfo.totalSize);
                Logger.i("EnterpriseOTAService", "ota download success");
                // On virtual A/B devices the install starts only if the certificate check returns
                // 1 and the metadata says ota-type AB. Any other combination falls through to
                // state 3 and onCancel. For example, an AB package whose certificate check returns
                // 0 skips the install block and is logged as not AB.
                if (AbUpdateUtils.isVirtualAbEnabled()) {
                    File updateFile = new File(filePath);
                    boolean success = true;
                    int verifyResult = OtaCommonUtil.verifyZipPackageCert(updateFile);
                    if (1 != verifyResult) {
                        success = false;
                        // A failed certificate check also sets clear_data_query_again in prefs.
                        this.mPrefs.putBoolean2("clear_data_query_again", true);
                    }
                    HashMap<String, String> map = AbUpdateUtils.toKeyValueMap(AbUpdateUtils.readZipEntryLines(updateFile, "META-INF/com/android/metadata"));
                    // A missing metadata entry gives a null map. It is logged and then handled
                    // like a package that is not AB.
                    if (map == null) {
                        Logger.d("ABUpdateUtils", "META-INF/com/android/metadata not exist");
                    } else if (map.containsKey("ota-type") && map.get("ota-type").equalsIgnoreCase("AB")) {
                        Logger.d("ABUpdateUtils", "file is AB package");
                        if (success) {
                            boolean chmodResult = true;
                            // The check stops at the first directory or file whose permissions
                            // cannot be set. The result is only logged, and the install goes ahead
                            // either way.
                            if (!AbUpdateUtils.setFilePermissionsFull(new File(OtaFileManager.otaRootDir)) || !AbUpdateUtils.setFilePermissionsFull(new File(OtaFileManager.getDownloadDir())) || !AbUpdateUtils.setFilePermissionsFull(new File(filePath))) {
                                chmodResult = false;
                            }
                            Logger.e("EnterpriseOTAService", "chmodResult = " + chmodResult);
                            // A new package resets the retry counter to 0, so onError counts
                            // retries for this package from zero.
                            new EnterprisePrefs(this.mAttachContext).putInt2(0, "ab_update_retry_times");
                            EnterpriseDbUtil.setOtaState(8, this.mAttachContext);
                            EnterpriseNotificationHelper.getInstance(this.mAttachContext).showUpdateProgress();
                            if (mEntryObserver != null) {
                                try {
                                    mEntryObserver.onResume2();
                                } catch (RemoteException e3) {
                                    Logger.e("EnterpriseOTAService", "RemoteException error");
                                }
                            }
                            startInstallTask();
                            wakeLock.release();
                            return;
                        }
                    } else {
                        Logger.d("ABUpdateUtils", "file is not AB package");
                    }
                    Logger.e("EnterpriseOTAService", "Package not AB package!!");
                    EnterpriseDbUtil.setOtaState(3, this.mAttachContext);
                    if (mEntryObserver != null) {
                        try {
                            mEntryObserver.onCancel();
                        } catch (RemoteException e4) {
                            e4.printStackTrace();
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                    }
                } else {
                    // Devices without virtual A/B do not install here. They set state 6, call
                    // onPause2(true) and show the download prompt instead.
                    EnterpriseDbUtil.setOtaState(6, this.mAttachContext);
                    if (mEntryObserver != null) {
                        try {
                            mEntryObserver.onPause2(true);
                        } catch (RemoteException e5) {
                            e5.printStackTrace();
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                    }
                    EnterpriseNotificationHelper.getInstance(this.mAttachContext).showDownloadPrompt();
                }
                wakeLock.release();
                return;
            // Statuses 5 and 7 report the manager's own reason code and send error 1014 to the
            // observer. Status 8 below reports a fixed -3 and sends 1013. All three set state 3.
            case 5:
            case 7:
                LogMessageBuilder.logWithValue("download finished! reason=", reason, "EnterpriseOTAService");
                EnterpriseReportUtil.reportDownloadFail(this.mAttachContext, this.mExecutorService, reason);
                EnterpriseDbUtil.setOtaState(3, this.mAttachContext);
                if (mEntryObserver != null) {
                    try {
                        mEntryObserver.onDownloadError(1014);
                        return;
                    } catch (RemoteException e6) {
                        e6.printStackTrace();
                        return;
                    }
                } else {
                    Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                    return;
                }
            case 6:
            default:
                return;
            case 8:
                LogMessageBuilder.logWithValue("download finished! reason=", reason, "EnterpriseOTAService");
                EnterpriseReportUtil.reportDownloadFail(this.mAttachContext, this.mExecutorService, -3);
                EnterpriseDbUtil.setOtaState(3, this.mAttachContext);
                if (mEntryObserver != null) {
                    try {
                        mEntryObserver.onDownloadError(1013);
                        return;
                    } catch (RemoteException e7) {
                        e7.printStackTrace();
                        return;
                    }
                } else {
                    Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                    return;
                }
        }
    }

    /**
     * Adds stage protection for this package for 7,200,000 ms, which is two hours, before the
     * install task starts. onError and onRebootNeeded remove it again. Install work then runs on
     * the executor, not on the handler thread.
     */
    private void startInstallTask() {
        this.whiteListManager.addStageProtectInfo(this.mAttachContext.getPackageName(), 7200000L);
        this.mExecutorService.execute(new AbInstallTask(this.mAttachContext, this.mHandler, this.updateListener));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is kept for every client, and it always works on this service's fields.
        if (this.mBinder == null) {
            this.mBinder = new EnterpriseBinder();
        }
        return this.mBinder;
    }

    @Override
    public void onDestroy() {
        // shutdown stops new tasks from being accepted, but tasks already submitted keep running.
        super.onDestroy();
        ExecutorService executorService = this.mExecutorService;
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 2 is Service.START_NOT_STICKY. A null intent does nothing and the service is not
        // restarted.
        if (intent == null) {
            return 2;
        }
        // In a maintenance space the service stops itself before any action is handled.
        if (OtaCommonUtil.isMaintenanceSpace()) {
            Logger.d("EnterpriseOTAService", "Maintenance space can't create enterpriseOTAServices");
            stopSelf();
            return 2;
        }
        String action = intent.getAction();
        Logger.i("EnterpriseOTAService", "onStartCommand action=" + action);
        // Each known action becomes a handler message: DOWNLOAD becomes 105, REPORT_INSTALL_RESULT
        // becomes 118, CHECK_UPDATE_DI becomes 101 and CLEAR_DATA_QUERY_AGAIN becomes 121. Unknown
        // actions fall through to the superclass return.
        if (action.equals("oplus.intent.ota.enterprise.DOWNLOAD")) {
            this.mHandler.sendEmptyMessage(105);
        } else if (action.equals("oplus.intent.ota.enterprise.REPORT_INSTALL_RESULT")) {
            Message message = this.mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            boolean result = Boolean.FALSE;
            // Reading the extra is wrapped so that a bad extras bundle still sends RESULT false to
            // case 118.
            try {
                result = intent.getBooleanExtra("RESULT", false);
            } catch (Exception e) {
                Logger.d("EnterpriseOTAService", "get Result error!");
            }
            bundle.putBoolean("RESULT", result);
            message.what = 118;
            message.setData(bundle);
            this.mHandler.sendMessage(message);
        } else if (action.equals("oplus.intent.ota.enterprise.CHECK_UPDATE_DI")) {
            // The flag is set before 101 is queued, so the query result is routed to
            // handlePushVersion or dropped instead of going to the observer. The code fallback is
            // the same as in queryUpdate.
            this.mIsDI = true;
            String tmpCode = UpgradeCodeUtil.getVerifyCode(this.mAttachContext, "");
            if (tmpCode.length() != 6) {
                tmpCode = "000000";
            }
            Message message2 = this.mHandler.obtainMessage();
            message2.what = 101;
            Bundle bundle2 = new Bundle();
            bundle2.putString("verifyCode", tmpCode);
            message2.setData(bundle2);
            this.mHandler.sendMessage(message2);
        } else if (action.equals("oplus.intent.ota.enterprise.CLEAR_DATA_QUERY_AGAIN")) {
            this.mHandler.sendEmptyMessage(121);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * attachInterface registers this stub under the interface descriptor, so a client in the same
     * process gets the object itself from queryLocalInterface. startQueryUpdate and startInstall
     * go through the handler, while the other methods act directly on the calling thread.
     */
    final class EnterpriseBinder extends IOTAAction.Stub {
        EnterpriseBinder() {
            attachInterface(this, "com.oplus.ota.enterprise.IOTAAction");
        }

        @Override
        public void rebootToInstall() {
            Logger.d("EnterpriseOTAService", "reboot to install...");
            // Does nothing unless the state is 12, which onRebootNeeded sets after a successful
            // A/B install.
            if (EnterpriseDbUtil.getOtaState(EnterpriseOTAService.this.mAttachContext) != 12) {
                return;
            }
            try {
                // If the slot switch throws, the method returns without changing the state or
                // rebooting, so the call can be made again.
                AbUpdateManager.getInstance().switchSlotIfNeed();
            } catch (Exception e) {
                Logger.d("EnterpriseUtil", "rebootToUpdate exception");
                e.printStackTrace();
                return;
            }
            try {
                // State 13 is written before the reboot is requested, so it is stored across the
                // reboot. "power" is the same service name as Context.POWER_SERVICE.
                EnterpriseDbUtil.setOtaState(13, EnterpriseOTAService.this.mAttachContext);
                PowerManager pm = (PowerManager) EnterpriseOTAService.this.mAttachContext.getSystemService("power");
                Logger.d("EnterpriseUtil", "rebootToUpdate normal");
                pm.reboot("System update success");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        /**
         * When canRetry allows it, the install restarts from state 8. Otherwise the stored data
         * and old package are removed and a fresh query starts, the same steps as message 121.
         */
        @Override
        public void retryInstall() {
            EnterpriseNotificationHelper.getInstance(EnterpriseOTAService.this.mAttachContext).cancelNotification();
            if (EnterpriseOtaStrategy.canRetry(EnterpriseOTAService.this.mAttachContext)) {
                EnterpriseDbUtil.setOtaState(8, EnterpriseOTAService.this.mAttachContext);
                EnterpriseNotificationHelper.getInstance(EnterpriseOTAService.this.mAttachContext).showUpdateProgress();
                EnterpriseOTAService.this.startInstallTask();
                return;
            }
            EnterpriseDbUtil.clearData(EnterpriseOTAService.this.mAttachContext);
            OtaFileManager.deleteOldOtaFile(EnterpriseOTAService.this.mAttachContext);
            EnterpriseOTAService.this.queryUpdate();
        }

        /**
         * Sends the caller's code unchanged. The handler uses the stored code instead when this
         * one is not six characters long.
         */
        @Override
        public void startQueryUpdate(String verifyCode) {
            Logger.w("EnterpriseOTAService", "startQueryUpdate");
            EnterpriseOTAService.this.mIsDI = false;
            Message message = EnterpriseOTAService.this.mHandler.obtainMessage();
            message.what = 101;
            Bundle bundle = new Bundle();
            bundle.putString("verifyCode", verifyCode);
            message.setData(bundle);
            EnterpriseOTAService.this.mHandler.sendMessage(message);
        }

        @Override
        public void startInstall(boolean abort) {
            Logger.w("EnterpriseOTAService", "startInstall");
            // Sends message 110, which runs InstallTask, not AbInstallTask, on the executor.
            EnterpriseOTAService.this.mHandler.sendEmptyMessage(110);
        }

        @Override
        public void startDownload(int mode) {
            Logger.w("EnterpriseOTAService", "startDownload");
            // Sends the deep sleep request before the download starts. The rest follows the resume
            // steps in updateLastUnexpectedState, but with the caller's mode.
            OtaCommonUtil.sendDeepSleepRequest(EnterpriseOTAService.this.mAttachContext, true, "download_job");
            EnterpriseDownloadInfo info = EnterpriseDbUtil.getDownloadInfo(EnterpriseOTAService.this.mAttachContext);
            info.downloadMode = mode;
            if (info.downloadedSize == info.totalSize) {
                Logger.w("EnterpriseOTAService", "info.downloadedSize == info.totalSize");
                return;
            }
            EnterpriseReportUtil.reportDownloadStart(EnterpriseOTAService.this.mAttachContext);
            EnterpriseOTAService.this.mDownloadManager.startDownload(info);
            EnterpriseDbUtil.setOtaState(2, EnterpriseOTAService.this.mAttachContext);
            EnterpriseDbUtil.setDownloadPauseReason(0, EnterpriseOTAService.this.mAttachContext);
        }

        @Override
        public void pauseDownload() {
            Logger.w("EnterpriseOTAService", "pauseDownload");
            // State 4 is written before the pause. If the manager then reports status 3,
            // handleDownloadInfo writes the state again from the reason code.
            EnterpriseDbUtil.setOtaState(4, EnterpriseOTAService.this.mAttachContext);
            EnterpriseOTAService.this.mDownloadManager.pauseDownload();
        }

        @Override
        public void cancelDownload() {
            Logger.w("EnterpriseOTAService", "cancelDownload");
            // Progress is set to zero and state 1 is written before the manager cancels.
            EnterpriseDbUtil.setDownloadProcess(EnterpriseOTAService.this.mAttachContext, 0L);
            EnterpriseDbUtil.setOtaState(1, EnterpriseOTAService.this.mAttachContext);
            EnterpriseOTAService.this.mDownloadManager.cancelDownload();
        }

        /**
         * Replaces any earlier observer. A null argument clears it. Both branches return false.
         */
        @Override
        public boolean registerUpdateObserver(IObserver mObserver) {
            Logger.w("EnterpriseOTAService", "registerUpdateObserver");
            EnterpriseOTAService.mEntryObserver = mObserver;
            if (EnterpriseOTAService.mEntryObserver == null) {
                Logger.w("EnterpriseOTAService", "mEntryObserver == null");
                return false;
            }
            Logger.w("EnterpriseOTAService", "mEntryObserver != null ,mEntryObserver = " + EnterpriseOTAService.mEntryObserver);
            return false;
        }

        @Override
        public void unRegisterUpdateObserver() {
            Logger.w("EnterpriseOTAService", "unRegisterUpdateObserver");
            EnterpriseOTAService.mEntryObserver = null;
        }
    }

    /**
     * Runs every message on mHandlerTh. It reads and logs the stored state and prints the table
     * before dispatching on msg.what.
     */
    private final class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int otaState = EnterpriseDbUtil.getOtaState(EnterpriseOTAService.this.mAttachContext);
            LogMessageBuilder.logWithValue("ota-status-is : ", otaState, "EnterpriseOTAService");
            EnterpriseDbUtil.printTable(EnterpriseOTAService.this.mAttachContext);
            switch (msg.what) {
                case 101:
                    Logger.d("EnterpriseOTAService", "MSG_QUERY_UPDATE");
                    // Checks run in a fixed order: a blocked state, then a merge in progress
                    // (reported as 1001), then the verify codes. A refused query does not change
                    // the DI flag.
                    if (EnterpriseOTAService.NO_QUERY_STATES.contains(Integer.valueOf(otaState))) {
                        Logger.d("EnterpriseOTAService", "ota status is : " + otaState + " no need to query!");
                        return;
                    } else if (AbUpdateUtils.isMerging()) {
                        Logger.d("EnterpriseOTAService", "Update Engine isMerging, return!");
                        if (EnterpriseOTAService.mEntryObserver != null) {
                            try {
                                EnterpriseOTAService.mEntryObserver.onStateChanged(1001);
                                return;
                            } catch (RemoteException p1) {
                                p1.printStackTrace();
                                return;
                            }
                        } else {
                            Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                            return;
                        }
                    } else {
                        String verifyCode = msg.getData().getString("verifyCode", "");
                        String savedVericyCode = UpgradeCodeUtil.getVerifyCode(EnterpriseOTAService.this.mAttachContext, "");
                        Logger.d("EnterpriseOTAService", "verifyCode length = " + verifyCode.length() + "   ,savedVerifyCode length = " + savedVericyCode.length());
                        // The query goes ahead if either code has exactly six characters, and the
                        // passed code wins. For example, a passed "12" with a stored "123456" uses
                        // the stored code, while both empty stops with 1004, or silently for DI.
                        if (("".equals(verifyCode) || verifyCode.length() != 6) && ("".equals(savedVericyCode) || savedVericyCode.length() != 6)) {
                            if (EnterpriseOTAService.this.mIsDI) {
                                EnterpriseOTAService.this.mIsDI = false;
                                Logger.d("EnterpriseOTAService", "DI Give up check update");
                                return;
                            } else if (EnterpriseOTAService.mEntryObserver != null) {
                                try {
                                    EnterpriseOTAService.mEntryObserver.onStateChanged(1004);
                                    return;
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            } else {
                                Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                                return;
                            }
                        } else {
                            OtaCommonUtil.sendDeepSleepRequest(EnterpriseOTAService.this.mAttachContext, true, "query_job");
                            EnterpriseOTAService.this.mVerifyCode = verifyCode;
                            if ("".equals(verifyCode) || verifyCode.length() != 6) {
                                EnterpriseOTAService.this.mVerifyCode = savedVericyCode;
                            }
                            // The request thread gets mHandler. The cases below for 102, 103, 104,
                            // 114 and 115 handle query outcomes and always clear the DI flag first
                            // when it is set.
                            EnterpriseOTAService.this.mExecutorService.execute(new UpgradeRequestThread(EnterpriseOTAService.this.mAttachContext, EnterpriseOTAService.this.mHandler, EnterpriseOTAService.this.mVerifyCode));
                            return;
                        }
                    }
                case 102:
                    Logger.d("EnterpriseOTAService", "MSG_HAVE_UPDATE");
                    EnterpriseReportUtil.reportHaveUpdate(EnterpriseOTAService.this.mAttachContext, EnterpriseOTAService.this.mExecutorService);
                    // The code that was used is stored on every answer 102, 103 or 104, but not on
                    // a network error (114) or a verify error (115).
                    new EnterprisePrefs(EnterpriseOTAService.this.mAttachContext).writeValue("verifyCode", EnterpriseOTAService.this.mVerifyCode);
                    if (EnterpriseOTAService.this.mIsDI) {
                        EnterpriseOTAService.this.mIsDI = false;
                        // For DI queries the whole message is passed on, so its bundle supplies
                        // isPush and companyName to handlePushVersion.
                        EnterpriseOTAService.this.handlePushVersion(msg);
                        return;
                    } else if (EnterpriseOTAService.mEntryObserver != null) {
                        try {
                            EnterpriseOTAService.mEntryObserver.onStateChanged(1002);
                            return;
                        } catch (RemoteException e2) {
                            e2.printStackTrace();
                            return;
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                        return;
                    }
                case 103:
                    Logger.d("EnterpriseOTAService", "MSG_NO_UPDATE");
                    new EnterprisePrefs(EnterpriseOTAService.this.mAttachContext).writeValue("verifyCode", EnterpriseOTAService.this.mVerifyCode);
                    if (EnterpriseOTAService.this.mIsDI) {
                        EnterpriseOTAService.this.mIsDI = false;
                        Logger.d("EnterpriseOTAService", "DI MSG_NO_UPDATE");
                        return;
                    } else if (EnterpriseOTAService.mEntryObserver != null) {
                        try {
                            EnterpriseOTAService.mEntryObserver.onStateChanged(1001);
                            return;
                        } catch (RemoteException e3) {
                            e3.printStackTrace();
                            return;
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                        return;
                    }
                case 104:
                    Logger.d("EnterpriseOTAService", "MSG_SAME_UPDATE");
                    new EnterprisePrefs(EnterpriseOTAService.this.mAttachContext).writeValue("verifyCode", EnterpriseOTAService.this.mVerifyCode);
                    if (EnterpriseOTAService.this.mIsDI) {
                        EnterpriseOTAService.this.mIsDI = false;
                        EnterpriseOTAService.this.handlePushVersion(msg);
                        return;
                    } else if (EnterpriseOTAService.mEntryObserver != null) {
                        try {
                            EnterpriseOTAService.mEntryObserver.onStateChanged(1003);
                            return;
                        } catch (RemoteException e4) {
                            e4.printStackTrace();
                            return;
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                        return;
                    }
                case 105:
                    // Reads the state again, the same value the shared lookup above got. State 5
                    // resumes the download in mode 1. State 7 with canRetry allowing it restarts
                    // the A/B install. Any other state does nothing.
                    int otaState2 = EnterpriseDbUtil.getOtaState(EnterpriseOTAService.this.mAttachContext);
                    LogMessageBuilder.logWithValue("MSG_DOWNLOAD otaState = ", otaState2, "EnterpriseOTAService");
                    if (otaState2 == 5) {
                        EnterpriseDownloadInfo info = EnterpriseDbUtil.getDownloadInfo(EnterpriseOTAService.this.mAttachContext);
                        info.downloadMode = 1;
                        if (info.downloadedSize == info.totalSize) {
                            Logger.w("EnterpriseOTAService", "info.downloadedSize == info.totalSize");
                            return;
                        }
                        EnterpriseReportUtil.reportDownloadStart(EnterpriseOTAService.this.mAttachContext);
                        EnterpriseOTAService.this.mDownloadManager.startDownload(info);
                        EnterpriseDbUtil.setOtaState(2, EnterpriseOTAService.this.mAttachContext);
                        EnterpriseDbUtil.setDownloadPauseReason(0, EnterpriseOTAService.this.mAttachContext);
                        return;
                    } else if (otaState2 != 7 || !EnterpriseOtaStrategy.canRetry(EnterpriseOTAService.this.mAttachContext)) {
                        return;
                    } else {
                        EnterpriseDbUtil.setOtaState(8, EnterpriseOTAService.this.mAttachContext);
                        EnterpriseNotificationHelper.getInstance(EnterpriseOTAService.this.mAttachContext).showUpdateProgress();
                        EnterpriseOTAService.this.startInstallTask();
                        return;
                    }
                case 110:
                    Logger.d("EnterpriseOTAService", "MSG_INSTALL");
                    // Reports the install start and cancels the notification before InstallTask
                    // starts, and gives the task mHandler for its own messages.
                    EnterpriseReportUtil.reportStartInstall(EnterpriseOTAService.this.mAttachContext);
                    EnterpriseNotificationHelper.getInstance(EnterpriseOTAService.this.mAttachContext).cancelNotification();
                    EnterpriseOTAService.this.mExecutorService.execute(new InstallTask(EnterpriseOTAService.this.mAttachContext, EnterpriseOTAService.this.mHandler));
                    return;
                case 114:
                    Logger.d("EnterpriseOTAService", "MSG_NETWORK_ERROR");
                    if (EnterpriseOTAService.this.mIsDI) {
                        EnterpriseOTAService.this.mIsDI = false;
                        Logger.d("EnterpriseOTAService", "DI MSG_NETWORK_ERROR");
                        return;
                    } else if (EnterpriseOTAService.mEntryObserver != null) {
                        try {
                            EnterpriseOTAService.mEntryObserver.onStateChanged(1006);
                            return;
                        } catch (RemoteException e5) {
                            e5.printStackTrace();
                            return;
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                        return;
                    }
                case 115:
                    Logger.d("EnterpriseOTAService", "MSG_VERIFY_ERROR");
                    EnterpriseReportUtil.reportUpdateCodeInvalid(EnterpriseOTAService.this.mAttachContext);
                    if (EnterpriseOTAService.this.mIsDI) {
                        EnterpriseOTAService.this.mIsDI = false;
                        Logger.d("EnterpriseOTAService", "DI MSG_VERIFY_ERROR");
                        return;
                    } else if (EnterpriseOTAService.mEntryObserver != null) {
                        try {
                            EnterpriseOTAService.mEntryObserver.onStateChanged(1005);
                            return;
                        } catch (RemoteException e6) {
                            e6.printStackTrace();
                            return;
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                        return;
                    }
                case 119:
                    Logger.d("EnterpriseOTAService", "MSG_INSTALL_RESULT_REPORT_SUCCESS");
                    // A successful report clears both the pending flag and the stored result. A
                    // failed report (120) keeps the flag set and stores SUCCESS or FAIL from
                    // RESULT, which defaults to false, so the result can be sent again.
                    EnterpriseOTAService.this.mPrefs.putBoolean2("needReportInstallResult", false);
                    EnterpriseOTAService.this.mPrefs.writeValue("installResult", "");
                    return;
                case 120:
                    Logger.d("EnterpriseOTAService", "MSG_INSTALL_RESULT_REPORT_FAIL");
                    EnterpriseOTAService.this.mPrefs.putBoolean2("needReportInstallResult", true);
                    boolean result = msg.getData().getBoolean("RESULT", false);
                    EnterpriseOTAService.this.mPrefs.writeValue("installResult", result ? "SUCCESS" : "FAIL");
                    return;
                case 118:
                    Logger.d("EnterpriseOTAService", "MSG_REPORT_INSTALL_RESULT");
                    boolean result2 = msg.getData().getBoolean("RESULT", false);
                    // Message 118 comes from the REPORT_INSTALL_RESULT intent or from onError. The
                    // reporter gets mHandler and RESULT, which defaults to false.
                    InstallResultReporter mReportThread = new InstallResultReporter(EnterpriseOTAService.this.mAttachContext, EnterpriseOTAService.this.mHandler, result2);
                    EnterpriseOTAService.this.mExecutorService.execute(mReportThread);
                    return;
                case 117:
                    EnterpriseNotificationHelper.getInstance(EnterpriseOTAService.this.mAttachContext).cancelNotification();
                    // The reason defaults to 0 when absent. It is reported as an install failure
                    // and passed to the observer as onProgressDetail(0, reason).
                    int failReason = msg.getData().getInt("reason", 0);
                    EnterpriseReportUtil.reportInstallFail(failReason, EnterpriseOTAService.this.mAttachContext);
                    Logger.d("EnterpriseOTAService", "MSG_CAN_NOT_INSTALL ,failReason =  " + failReason);
                    if (EnterpriseOTAService.mEntryObserver != null) {
                        try {
                            EnterpriseOTAService.mEntryObserver.onProgressDetail(0, failReason);
                            return;
                        } catch (RemoteException e7) {
                            e7.printStackTrace();
                            return;
                        }
                    } else {
                        Logger.d("EnterpriseOTAService", "mEntryObserver is null");
                        return;
                    }
                case 121:
                    Logger.d("EnterpriseOTAService", "MSG_DATA_CLEAR_QUERY_AGAIN");
                    // Clears the stored data and the old package before queryUpdate, so the new
                    // query does not find a blocked state left from the previous run.
                    EnterpriseDbUtil.clearData(EnterpriseOTAService.this.mAttachContext);
                    OtaFileManager.deleteOldOtaFile(EnterpriseOTAService.this.mAttachContext);
                    EnterpriseOTAService.this.queryUpdate();
                    return;
                default:
                    Logger.d("EnterpriseOTAService", "Un-Catch msg.what = " + msg.what);
                    return;
            }
        }
    }

    /**
     * Called from cases 102 and 104 of the handler when the DI flag was set. It reads the
     * message's data bundle, and a null message only logs a warning.
     */
    public void handlePushVersion(Message msg) {
        if (msg == null) {
            Logger.w("EnterpriseOTAService", "pushEnterpriseVersion msg null !");
            return;
        }
        Bundle data = msg.getData();
        // Both extras default to safe values. Without isPush, a dialog is never shown, and the
        // notification is shown only if ServerConfig.showEnterpriseUpdateEntry is set.
        boolean isPush = data.getBoolean("isPush", false);
        String companyName = data.getString("companyName", "");
        Logger.d("EnterpriseOTAService", "DI start-pushEnterpriseVersion isPush=" + isPush + "---companyName=" + companyName);
        if (isPush) {
            EnterpriseOtaDialogHelper.getInstance().showPushDialog(this.mAttachContext, companyName);
        } else if (ServerConfig.showEnterpriseUpdateEntry) {
            EnterpriseNotificationHelper.getInstance(this.mAttachContext).showPackageInfo();
        }
    }
}
