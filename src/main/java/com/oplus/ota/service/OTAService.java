/*
 * Runs the update work behind the service. Bound clients call UiCtrl and started intents arrive in
 * onStartCommand, and both hand the work to a cached thread pool, to OtaDownloadManager, or to
 * AbUpdateManager. Runnables post their results as Message codes to ServiceHandler on the
 * background work thread, which stores the new "update_state" and calls the IStatusObserver
 * callbacks. Download reports come in through handleDownloadStatus and A/B engine reports through
 * abListener. Observers are kept in SparseArrays keyed by the client's id and copied out by
 * observers() before each notification. onCreate must run first, because it starts the work thread
 * and creates the handler.
 */
package com.oplus.ota.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.OtaDownloadManager;
import app.download.ProgressObserver;
import app.download.VerifyPackageRunnable;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import cota.CotaManager;
import ota.AbUpdateManager;
import ota.AbUpdateUtils;
import ota.feedback.DownloadResultFeedbackRunnable;
import ota.feedback.InstallResultFeedbackRunnable;
import ota.push.PushResultFeedbackRunnable;
import ota.query.CheckQuestionnaireRunnable;
import ota.query.CheckNewVersionDownRunnable;
import ota.query.CheckRecruitPromoteRunnable;
import ota.query.QueryOtaUpdateRunnable;
import ota.query.QueryRecruitInfoRunnable;
import ota.query.TasteOtaUpdateRunnable;
import ota.recovery.OtaInstallRunnable;
import ota.strategy.OtaStrategy;
import ota.recovery.VabUpdateRebootRunnable;
import ota.util.ConditionChecker;
import ota.util.Logger;
import app.sota.SotaUpdateManager;
import com.oplus.ota.shelf.ShelfInfo;
import com.oplus.ota.shelf.query.CheckNewShelfOtaUpdateRunnable;
import update.local.CopyLocalPackageRunnable;
import update.local.OTAInstallRunnable;
import update.local.UnzipLocalPackageRunnable;
import update.local.VerifyLocalPackageRunnable;

/**
 * The update service. The main screen binds it and drives it through IOTAUICtrl (query, download,
 * pause, cancel, install, A/B update, reboot to the new slot, local package check, data delete,
 * description feedback); receivers and jobs start it with an action. The work itself is done by
 * the query, download, install and local-update runnables, which report back to this service's
 * handler; the results are stored in "update_state" and passed on to the registered observers.
 */
public class OTAService extends Service implements ProgressObserver {
    private static final String TAG = "OTAService";

    /** Package downloaded (3), verified (6), waiting for the A/B engine (7) or for a reboot (12). */
    public static final ArrayList<Integer> pendingInstallStates =
            new ArrayList<>(Arrays.asList(3, 6, 7, 12));

    /**
     * Local update checking (14) or ready to install (33), and the local page's other states (10,
     * 15, 16, 30, 32): the stored package data must not be cleared while one of them is stored.
     */
    public static final ArrayList<Integer> failedStates =
            new ArrayList<>(Arrays.asList(10, 14, 15, 16, 30, 32, 33));

    /**
     * Keyed by the id the client passes, so registering again with the same id replaces the
     * earlier observer. Every access is synchronized on the array itself.
     */
    private final SparseArray<IStatusObserver> statusObservers = new SparseArray<>();
    /**
     * Keyed by id like statusObservers. In this class only its size is read, by the idle check in
     * onStartCommand.
     */
    private final SparseArray<IRecruitObserver> recruitObservers = new SparseArray<>();
    /**
     * A cached pool gives a runnable a new thread when no idle thread is free. After the pool is
     * shut down in onDestroy, it accepts no new tasks.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * A background-priority looper thread. It is started in onCreate and quit in onDestroy.
     */
    private final HandlerThread workThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
    /**
     * Null until onCreate. Runnables receive it so that their results land in ServiceHandler.
     */
    private Handler handler;
    private CotaManager cotaManager;
    /**
     * Set by checkLocalFile and read when the verification result 0 arrives, so a second check
     * started before the first ends overwrites the path that the copy step uses.
     */
    private String localPackagePath;
    private final UiCtrl binder = new UiCtrl();

    /**
     * Each callback stores its progress fraction and a state before telling observers, so a screen
     * that opens later reads the same step: 9 during download progress, 34 during verify, 11
     * during finalize, 12 once a reboot is needed, and 10 on error.
     */
    private final AbUpdateManager.UpdateStateListener abListener = new AbUpdateManager.UpdateStateListener() {
        @Override
        public void onDownloadProgress(float progress) {
            DefaultPrefStore.getInstance().putFloat2("ab_update_progress_float", progress);
            DefaultPrefStore.getInstance().putInt2(9, "update_state");
            for (IStatusObserver observer : observers()) {
                try {
                    observer.abUpdateProgress(progress);
                } catch (RemoteException e) {
                    Logger.e(TAG, "abUpdateProgress " + e);
                }
            }
        }

        @Override
        public void onVerifyProgress(float progress) {
            DefaultPrefStore.getInstance().putFloat2("ab_verifying_progress_float", progress);
            DefaultPrefStore.getInstance().putInt2(34, "update_state");
            for (IStatusObserver observer : observers()) {
                try {
                    observer.abUpdateVerifying(progress);
                } catch (RemoteException e) {
                    Logger.e(TAG, "abUpdateVerifying " + e);
                }
            }
        }

        @Override
        public void onFinalizeProgress(float progress) {
            DefaultPrefStore.getInstance().putFloat2("ab_finalizing_progress_float", progress);
            DefaultPrefStore.getInstance().putInt2(11, "update_state");
            for (IStatusObserver observer : observers()) {
                try {
                    observer.abUpdateFinalizing(progress);
                } catch (RemoteException e) {
                    Logger.e(TAG, "abUpdateFinalizing " + e);
                }
            }
        }

        @Override
        public void onResult(int result) {
            Logger.d(TAG, "ab update result " + result);
            // Only a non-zero result is treated as an error. A result of 0 is just logged here.
            if (result != 0) {
                onError(result);
            }
        }

        @Override
        public void onRebootNeeded() {
            DefaultPrefStore.getInstance().putInt2(12, "update_state");
            for (IStatusObserver observer : observers()) {
                try {
                    observer.abUpdateSuccess();
                } catch (RemoteException e) {
                    Logger.e(TAG, "abUpdateSuccess " + e);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            // The error code goes to the observers but is not stored, unlike the reason stored by
            // notifyLocalFailed, which uses the same state 10.
            DefaultPrefStore.getInstance().putInt2(10, "update_state");
            for (IStatusObserver observer : observers()) {
                try {
                    observer.abUpdateError(errorCode);
                } catch (RemoteException e) {
                    Logger.e(TAG, "abUpdateError " + e);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "OTAService onCreate");
        // The thread is started before getLooper, because getLooper only yields a looper for a
        // started thread.
        workThread.start();
        handler = new ServiceHandler(workThread.getLooper());
        cotaManager = new CotaManager();
        // Download reports from then on reach handleDownloadStatus. onDestroy clears this
        // registration.
        OtaDownloadManager.getInstance(this).setProgressObserver(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind");
        // Every bind receives the same UiCtrl instance.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Logger.i(TAG, "onStartCommand action=" + action);
        // A null intent, or one without an action, does nothing.
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "oplus.intent.ota.CHECK_NEW_VERSION_UPDATE":
            case "oplus.intent.ota.PUSH_CHECK_NEW_VERSION_UPDATE": {
                String mode = intent.getStringExtra("query_update_mode");
                // A missing or empty mode becomes "auto", which lets remindDownload act on the
                // answer.
                queryUpdate("query_version_update", TextUtils.isEmpty(mode) ? "auto" : mode);
                break;
            }
            case "oplus.intent.action.START_QUERY_DESCRIPTION":
                queryUpdate("query_description", "auto");
                break;
            case "oplus.intent.action.OTA_AUTO_DOWNLOAD":
            case "oplus.intent.action.OTA_PUSH_AUTO_DOWNLOAD": {
                PackageListInfo info = DbHelper.getInstance().getUpdatePackageList();
                // Without a stored package list nothing is scheduled, and no observer is told.
                if (info != null) {
                    OtaDownloadManager.getInstance(this).scheduleDownload(info);
                }
                break;
            }
            case "oplus.intent.action.START_CHECK_RECRUIT_PROMOTE":
                executor.execute(new CheckRecruitPromoteRunnable(this));
                break;
            case "oplus.intent.action.OTA_CHECK_QUESTIONNAIRE_ENABLED":
                executor.execute(new CheckQuestionnaireRunnable(this, handler));
                break;
            case "oplus.intent.action.OTA_CLEAR_DATA_QUERY_AGAIN":
                // All data is cleared first, so the new query starts from an empty state.
                OtaCommonUtil.deleteAllOtaData(this, true);
                queryUpdate("query_version_update", "auto");
                break;
            case "oplus.intent.action.OTA_DISABLE_SYSTEM_UPDATE":
            case "oplus.intent.action.DELETE_OTA_ITEM_BECAUSE_OF_APPOINTMENT":
                // The download is cancelled first, then the data is deleted and the cards
                // refreshed, and only then are bound screens told to redraw from the cleared
                // state.
                OtaDownloadManager.getInstance(this).cancelDownload();
                OtaCommonUtil.deleteAllOtaData(this, true);
                OtaCommonUtil.refreshCardAndSettings(this);
                notifyRefresh();
                break;
            case "oplus.intent.action.UPDATE_FINISH_REFRESH_UI":
                notifyRefresh();
                break;
            case "oplus.intent.action.OTA_REPORT_INSTALL_RESULT": {
                String data = intent.getStringExtra("data");
                // A report with missing or empty data is dropped without a log.
                if (!TextUtils.isEmpty(data)) {
                    executor.execute(new InstallResultFeedbackRunnable(this, data));
                }
                break;
            }
            case "oplus.intent.action.OTA_REPORT_DOWNLOAD_RESULT": {
                String data = intent.getStringExtra("data");
                if (!TextUtils.isEmpty(data)) {
                    executor.execute(new DownloadResultFeedbackRunnable(this, data));
                }
                break;
            }
            case "oplus.intent.action.OTA_REPORT_PUSH_RESULT": {
                String data = intent.getStringExtra("data");
                // A push result that is not valid JSON is logged and dropped, and it is not tried
                // again.
                try {
                    if (!TextUtils.isEmpty(data)) {
                        executor.execute(new PushResultFeedbackRunnable(this, new JSONObject(data)));
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "bad push result " + e);
                }
                break;
            }
            case "oplus.intent.action.OTA_DELAY_AUTO_INSTALL":
                // The auto-install alarm (OtaStrategy): install when the phone is idle, otherwise
                // set the alarm again. The checks wait up to 15 s, so they run off the main thread.
                executor.execute(() -> {
                    if (OtaStrategy.canStartAutoInstall(this)) {
                        // Called directly on the pool thread rather than through binder IPC. The
                        // flag true reaches OtaInstallRunnable only on the non-A/B, non-local
                        // path.
                        binder.startInstall(true);
                    } else {
                        OtaStrategy.scheduleInstallDelayAlarm(this);
                    }
                });
                break;
            case "oplus.intent.action.OTA_KILL_SELF_WHEN_IDLE":
                // The service stops only when no observer of either kind is registered. While
                // clients stay bound, stopSelf does not destroy it.
                if (statusObservers.size() == 0 && recruitObservers.size() == 0) {
                    stopSelf();
                }
                break;
            default:
                Logger.d(TAG, "unhandled action " + action);
                break;
        }
        // START_NOT_STICKY means the system will not restart the service on its own after its
        // process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "OTAService onDestroy");
        // Callbacks are detached before the pool and the work thread stop.
        OtaDownloadManager.getInstance(this).setProgressObserver(null);
        AbUpdateManager.getInstance().unregisterListener(abListener);
        executor.shutdown();
        // quitSafely still handles messages that are already due, and drops those posted for
        // later.
        workThread.quitSafely();
        super.onDestroy();
    }

    /**
     * Called by OtaDownloadManager for every progress report and for the final result. The
     * status codes are the ones OtaDownloadManager sets: 4 paused (reason in "reason"), 5 done,
     * 10 cancelled, 6, 8, 9 and 11-22 failed; anything else is progress.
     */
    @Override
    public void handleDownloadStatus(PackageListInfo packageListInfo) {
        if (packageListInfo == null) {
            return;
        }
        int status = packageListInfo.status;
        DefaultPrefStore prefs = DefaultPrefStore.getInstance();
        // The pause reason is read from storage, where the download side leaves it. It only
        // matters for status 4.
        int reason = prefs.getIntOrDefault(0, "reason");
        // The stored state follows the result first, so a screen that opens later shows it too.
        if (status == 5) {
            // The stored state changes only for final statuses. Progress statuses leave it as it
            // was.
            prefs.putInt2(3, "update_state");
        } else if (status == 4) {
            // Example: status 4 with reason -5 stores state 4, and any other reason stores 5,
            // while the observers get downloadPause with that reason either way.
            prefs.putInt2(reason == -5 ? 4 : 5, "update_state");
        } else if (status == 10) {
            prefs.putInt2(1, "update_state");
        } else if (status == 6 || status == 8 || (status >= 9 && status <= 22)) {
            prefs.putInt2(5, "update_state");
        }
        // For a downloaded file the state stays 3 until the verify result arrives as message 3003,
        // which sets 6 or 5.
        if (status == 5 && AbUpdateUtils.isVirtualAbSau()) {
            // Streamed: the engine took the payload from the URL, so no file is left to check; the
            // package metadata was verified before the engine started.
            prefs.putInt2(6, "update_state");
        } else if (status == 5) {
            // The stored "auto_download" flag, false when absent, goes with the package to the
            // verify runnable.
            executor.execute(new VerifyPackageRunnable(this, packageListInfo, handler,
                    prefs.getBooleanOrDefault("auto_download", false)));
        }
        // The state above is stored before any observer is called, so an observer that reads it
        // already sees the new value.
        for (IStatusObserver observer : observers()) {
            try {
                if (status == 5) {
                    observer.downLoadFinished(true);
                } else if (status == 4) {
                    observer.downloadPause(reason);
                } else if (status == 10) {
                    observer.refreshUIBystate();
                } else if (status == 9) {
                    // Status 9 is stored as failure state 5, but observers get the low-memory
                    // callback instead of downloadFailed.
                    observer.showDownloadLowMemory();
                } else if (status == 6 || status == 8 || (status >= 11 && status <= 22)) {
                    observer.downloadFailed();
                } else {
                    observer.updateDownloadProgress();
                }
            } catch (RemoteException e) {
                Logger.e(TAG, "handleDownloadStatus " + e);
            }
        }
    }

    /**
     * The list is copied under the lock, so the binder callbacks run without holding it, and a
     * register or unregister made during a callback does not disturb the loop.
     */
    private ArrayList<IStatusObserver> observers() {
        ArrayList<IStatusObserver> list = new ArrayList<>();
        synchronized (statusObservers) {
            for (int i = 0; i < statusObservers.size(); i++) {
                list.add(statusObservers.valueAt(i));
            }
        }
        return list;
    }

    /**
     * Observers redraw from the stored state. Nothing is passed with the call.
     */
    private void notifyRefresh() {
        for (IStatusObserver observer : observers()) {
            try {
                observer.refreshUIBystate();
            } catch (RemoteException e) {
                Logger.e(TAG, "refreshUIBystate " + e);
            }
        }
    }

    /**
     * The type codes sent in this class are -2 (no network), -1 (description answer), 1 (message
     * 2003), 2 (messages 2004 and 11202), 3 (messages 2005 and 2007 while online), and 4 (shelf
     * version).
     */
    private void notifyHasUpdate(int type) {
        for (IStatusObserver observer : observers()) {
            try {
                observer.hasUpdate(type);
            } catch (RemoteException e) {
                Logger.e(TAG, "hasUpdate " + e);
            }
        }
    }

    /**
     * A version found by a check that no screen started (mode auto or push): StrategyReceiver
     * decides by its own rules whether to remind of the download; a newly found one also sets the
     * red dot.
     */
    private void remindDownload(Bundle data, boolean newVersion) {
        String mode = data.getString("query_update_mode");
        // Checks with any other mode, such as the screen's "manual" query, skip both the red dot
        // and the broadcast.
        if ("auto".equals(mode) || "push".equals(mode)) {
            if (newVersion) {
                OtaCommonUtil.setShowRedDot(this, true);
            }
            // setPackage limits the broadcast to this app's own receivers.
            sendBroadcast(new Intent("oplus.intent.action.OTA_SHOW_DOWNLOAD_DIALOG").setPackage(getPackageName()));
        }
    }

    private void notifyLocalFailed(int reason) {
        // The code is stored so a reopened local page can show it. A later successful copy or
        // unpack removes it again.
        DefaultPrefStore.getInstance().putInt2(reason, "local_update_failed_error_code");
        DefaultPrefStore.getInstance().putInt2(10, "update_state");
        for (IStatusObserver observer : observers()) {
            try {
                observer.localUpdateFailed(reason);
            } catch (RemoteException e) {
                Logger.e(TAG, "localUpdateFailed " + e);
            }
        }
    }

    private void queryUpdate(String requestType, String queryMode) {
        // Without a network the observers get -2 at once and no runnable starts, so no result
        // message follows.
        if (!ConditionChecker.isNetworkAvailable(this)) {
            Logger.d(TAG, "no network, query skipped");
            notifyHasUpdate(-2);
            return;
        }
        // requestType selects between the version query and the description query. Both post their
        // answers to the handler.
        executor.execute(new QueryOtaUpdateRunnable(this, handler, requestType, queryMode));
    }

    /**
     * Shelf (SOTA) update, after the update query found a shelf version (12001): the shelf service
     * keeps the apps of that version that this device has, then the server is asked about those
     * (2003 has update, 2001 none). A failed filter (result 101) ends as no update.
     */
    private void startShelfFilter(final String queryMode) {
        SotaUpdateManager.getInstance(getApplicationContext()).startFilter(new SotaUpdateManager.SotaUpdateListener() {
            @Override
            public void onFilterResult(ArrayList<ShelfInfo> shelfInfoList, int result) {
                // Only result 100 with a list goes on to the server check. Any other result, or a
                // null list, posts 2001, which then starts a description query just as when no
                // newer version was found.
                if (result == 100 && shelfInfoList != null) {
                    executor.execute(new CheckNewShelfOtaUpdateRunnable(OTAService.this, handler, shelfInfoList, queryMode));
                } else {
                    handler.sendEmptyMessage(2001);
                }
            }

            // The filter step uses only onFilterResult. The other callbacks of the listener are
            // left empty.
            @Override
            public void onAbandonFinished(int reason) {
            }

            @Override
            public void onPreInstallProgress(float progress) {
            }

            @Override
            public void onFinalizingProgress(float progress) {
            }

            @Override
            public void onFinalized() {
            }

            @Override
            public void onUpdateError(int errorCode) {
            }
        });
    }

    /** Local update, step 1: the chosen file is checked (type, metadata, signature). */
    void checkLocalFile(String path, int type) {
        Logger.d(TAG, "checkLocalFile path=" + path + " type=" + type);
        // The path is kept before verification starts, because the 11100 handler copies from this
        // field rather than from the message.
        localPackagePath = path;
        // State 14 is one of failedStates, so the stored package data is kept while the check
        // runs.
        DefaultPrefStore.getInstance().putInt2(14, "update_state");
        executor.execute(new VerifyLocalPackageRunnable(type, this, handler, path));
    }

    /** Results of the runnables; each arrives here on the service's work thread. */
    private final class ServiceHandler extends Handler {
        /**
         * Built on the work thread's looper, so messages are handled one at a time, in posting
         * order, off the main thread.
         */
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // An absent "result" key reads as 0. For example, an 11100 message without it is taken
            // as a valid package, and the copy starts.
            int result = data != null ? data.getInt("result", 0) : 0;
            Logger.d(TAG, "handleMessage what=" + msg.what + " result=" + result);
            switch (msg.what) {
                case 2001:
                    // No newer version: the page shows the running version's notes, which the
                    // description query stores; its answer (2006) tells the screens.
                    queryUpdate("query_description", "auto");
                    break;
                case 2003:
                    // Whoever started the check: the download reminders count their days from here.
                    OtaCommonUtil.setUpdateAvailable(OTAService.this, true);
                    // The true flag makes remindDownload set the red dot for a check that no
                    // screen started.
                    remindDownload(data, true);
                    notifyHasUpdate(1);
                    break;
                // 2004 sends the reminder and then, by falling through, reports type 2 without the
                // check-down runnable. 11202 skips the reminder and does both of the other steps.
                case 2004:
                    remindDownload(data, false);
                    // falls through
                case 11202:
                    // 11202: the same version, but opex packages of it were withdrawn: check down.
                    if (msg.what == 11202) {
                        // The runnable receives this handler, so its answer comes back through
                        // handleMessage as well.
                        executor.execute(new CheckNewVersionDownRunnable(OTAService.this, this, 0, false));
                    }
                    notifyHasUpdate(2);
                    break;
                case 12001:
                    // Observers learn of the shelf version before the filter answers. The filter's
                    // result later arrives as 2003 or 2001.
                    notifyHasUpdate(4);
                    startShelfFilter(data.getString("query_update_mode"));
                    break;
                case 2005:
                case 2007:
                    // Example: a 2005 while offline reports -2, the same as a query skipped for
                    // lack of a network.
                    notifyHasUpdate(ConditionChecker.isNetworkAvailable(OTAService.this) ? 3 : -2);
                    break;
                case 2006:
                    notifyHasUpdate(-1);
                    break;
                case 10004:
                    notifyRefresh();
                    break;
                case 10009:
                    // The questionnaire check posts 10009 when it should run, and 10010 to drop
                    // its alarm and job.
                    OtaStrategy.tryStartQuestionnaire(OTAService.this);
                    break;
                case 10010:
                    OtaStrategy.cancelQuestionnaireAlarm(OTAService.this);
                    OtaStrategy.cancelQuestionnaireJob(OTAService.this);
                    break;
                case 11100: {
                    // 0: the package and its metadata are valid and its info is saved, so it is
                    // copied next; 2: a downgrade/opex/component package, which is unpacked.
                    if (result == 0) {
                        executor.execute(new CopyLocalPackageRunnable(OTAService.this, this, localPackagePath));
                    } else if (result == 2) {
                        executor.execute(new UnzipLocalPackageRunnable(
                                data.getInt("requestSource"), OTAService.this, this, data.getString("path")));
                    } else {
                        // Any other result is stored and reported as the local failure code.
                        notifyLocalFailed(result);
                    }
                    break;
                }
                case 11101:
                case 11103:
                    // Copy (11101) and unpack (11103) end with 1 when the package is in place.
                    if (result == 1) {
                        DefaultPrefStore.getInstance().removeKey("local_update_failed_error_code");
                        DefaultPrefStore.getInstance().putInt2(33, "update_state");
                        for (IStatusObserver observer : observers()) {
                            try {
                                observer.localPackageMatched();
                            } catch (RemoteException e) {
                                Logger.e(TAG, "localPackageMatched " + e);
                            }
                        }
                    } else {
                        // Any result other than 1 ends the local update as failed with that code.
                        notifyLocalFailed(result);
                    }
                    break;
                case 3003: {
                    // The downloaded package verified (6, ready to install) or not: then it is
                    // shown as broken (7000) and the failed reason is kept.
                    if (data.getBoolean("result")) {
                        DefaultPrefStore.getInstance().putInt2(6, "update_state");
                        notifyRefresh();
                    } else {
                        // When "failedReason" is missing, the stored reason becomes 0.
                        DefaultPrefStore.getInstance().putInt2(data.getInt("failedReason"), "reason");
                        DefaultPrefStore.getInstance().putInt2(5, "update_state");
                        for (IStatusObserver observer : observers()) {
                            try {
                                observer.showVerifyResult(7002, 7000);
                            } catch (RemoteException e) {
                                Logger.e(TAG, "showVerifyResult " + e);
                            }
                        }
                    }
                    break;
                }
                case 7002: {
                    // A message without data or without "reason" uses 7002. The empty 7002 that
                    // startInstall posts therefore reaches observers as showVerifyResult(7002,
                    // 7002).
                    int reason = data != null ? data.getInt("reason", 7002) : 7002;
                    for (IStatusObserver observer : observers()) {
                        try {
                            observer.showVerifyResult(7002, reason);
                        } catch (RemoteException e) {
                            Logger.e(TAG, "showVerifyResult " + e);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /** The binder handed to the main screen; each call starts the code that does the work. */
    private final class UiCtrl extends IOTAUICtrl.Stub {
        /**
         * Remote calls to these methods run on binder threads. Long work is passed to the pool or
         * to the managers so that each call returns quickly.
         */
        @Override
        public void startQueryUpdate() {
            Logger.i(TAG, "startQueryUpdate");
            // The "manual" mode keeps remindDownload from acting on this query's answer.
            queryUpdate("query_version_update", "manual");
        }

        @Override
        public void startDownload(int mode, String extra) {
            Logger.i(TAG, "startDownload mode=" + mode + " type=" + extra);
            PackageListInfo info = DbHelper.getInstance().getUpdatePackageList();
            // With no stored package list the call returns without telling any observer.
            if (info == null) {
                Logger.w(TAG, "no update package to download");
                return;
            }
            // A null extra is stored as an empty string.
            DefaultPrefStore.getInstance().putString2("download_type", extra == null ? "" : extra);
            OtaDownloadManager.getInstance(OTAService.this).startDownloadTask(info);
        }

        @Override
        public void pauseDownload() {
            Logger.i(TAG, "pauseDownload");
            OtaDownloadManager.getInstance(OTAService.this).pauseDownload(false);
        }

        @Override
        public void cancelDownload() {
            Logger.i(TAG, "cancelDownload");
            OtaDownloadManager.getInstance(OTAService.this).cancelDownload();
        }

        @Override
        public void startInstall(boolean flag) {
            Logger.i(TAG, "startInstall flag=" + flag);
            boolean local = DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false);
            // On virtual A/B the engine applies the package (a streamed one is already applied, and
            // OtaInstallRunnable switches the slot); 7002 takes down the main screen's waiting dialog.
            if (local ? AbUpdateUtils.isVirtualAbEnabled() : AbUpdateUtils.isVirtualAbOnly()) {
                // The message is queued before startABUpdate, so it is handled on the work thread
                // while the engine is being started.
                handler.sendEmptyMessage(7002);
                startABUpdate();
            } else if (local) {
                executor.execute(new OTAInstallRunnable(OTAService.this, handler));
            } else {
                executor.execute(new OtaInstallRunnable(OTAService.this, handler, cotaManager, flag));
            }
        }

        @Override
        public void startABUpdate() {
            Logger.i(TAG, "startABUpdate");
            PackageListInfo info = DbHelper.getInstance().getUpdatePackageList();
            // A local update takes "local_pkg_path", and a server update takes the first entry of
            // the package's paths. With no package, or no paths, the path is null.
            String path = DefaultPrefStore.getInstance().getBooleanOrDefault("is_local_update", false)
                    ? DefaultPrefStore.getInstance().getString("local_pkg_path")
                    : info != null && !info.paths.isEmpty() ? info.paths.get(0) : null;
            // A missing path or file goes through onError(-8), which stores state 10 and reports
            // abUpdateError(-8) without starting the engine.
            if (path == null || !new File(path).exists()) {
                abListener.onError(-8);
                return;
            }
            DefaultPrefStore.getInstance().putInt2(7, "update_state");
            for (IStatusObserver observer : observers()) {
                try {
                    observer.abUpdateWaiting();
                } catch (RemoteException e) {
                    Logger.e(TAG, "abUpdateWaiting " + e);
                }
            }
            // The listener is registered before the payload starts, and it is also handed to
            // startPayload. It is only unregistered in onDestroy.
            AbUpdateManager.getInstance().registerListener(abListener);
            // startPayload runs on the pool, so the binder call returns right after the waiting
            // state is reported.
            executor.execute(() -> AbUpdateManager.getInstance().startPayload(path, abListener));
        }

        @Override
        public void rebootToSwitchSlot() {
            Logger.i(TAG, "rebootToSwitchSlot");
            // The reboot runnable always gets true from this path.
            executor.execute(new VabUpdateRebootRunnable(OTAService.this, handler, cotaManager, true));
        }

        @Override
        public void checkLocalFile(String path, int type) {
            OTAService.this.checkLocalFile(path, type);
        }

        @Override
        public void tasteUpdateData() {
            Logger.i(TAG, "tasteUpdateData");
            executor.execute(new TasteOtaUpdateRunnable(OTAService.this, handler));
        }

        @Override
        public void deleteOtaData() {
            Logger.i(TAG, "deleteOtaData");
            // The same order as the OTA_DISABLE_SYSTEM_UPDATE action: cancel first, then delete,
            // then redraw. The cards are not refreshed here.
            OtaDownloadManager.getInstance(OTAService.this).cancelDownload();
            OtaCommonUtil.deleteAllOtaData(OTAService.this, true);
            notifyRefresh();
        }

        @Override
        public void startQueryRecruitInfo() {
            Logger.i(TAG, "startQueryRecruitInfo");
            executor.execute(new QueryRecruitInfoRunnable(OTAService.this));
        }

        @Override
        public void startQueryAccountInfo(String account) {
            // No account query is part of this build; the request is only logged.
            Logger.i(TAG, "startQueryAccountInfo " + account);
        }

        @Override
        public boolean registerUpdateObserver(int id, IStatusObserver observer) {
            // A null observer is rejected with false. A valid one replaces any observer already
            // stored under the same id.
            if (observer == null) {
                return false;
            }
            synchronized (statusObservers) {
                statusObservers.put(id, observer);
            }
            return true;
        }

        @Override
        public void unRegisterUpdateObserver(int id) {
            synchronized (statusObservers) {
                statusObservers.remove(id);
            }
        }

        @Override
        public boolean registerRecruitObserver(int id, IRecruitObserver observer) {
            // As with status observers, null returns false and a repeated id replaces the earlier
            // entry.
            if (observer == null) {
                return false;
            }
            recruitObservers.put(id, observer);
            return true;
        }

        @Override
        public void unRegisterRecruitObserver(int id) {
            recruitObservers.remove(id);
        }

        @Override
        public void descriptionErrFeedback(String type, String content) {
            Logger.i(TAG, "descriptionErrFeedback type=" + type + " content=" + content);
            // The two values are joined as "type:content", and each call overwrites the previous
            // one. A null value appears as "null" in the joined text.
            DefaultPrefStore.getInstance().putString2("description_err_feedback", type + ":" + content);
        }
    }
}
