/*
 * Runs the opex package check, download, pause, resume and install as named tasks on a five-thread
 * pool, and turns their status messages into UI calls. Each task gets a Handler on a dedicated
 * "opex_update" thread. Messages with what 10000 carry an opex status and those with 20000 a task
 * status; the handler dispatches them to handleOpexStatus and handleTaskStatus. The latest opex
 * status is saved in the "opex_update_state" preference, which showIdleState reads to choose
 * install or download. Every UI call casts the callback to OpexUpdateActivity, so a null or other
 * callback throws, which the handlers only log.
 */
package com.oplus.ota.opex;

import app.download.StringBuildHelper;

import app.prefs.DefaultPrefStore;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.oplus.otaui.activity.OpexUpdateActivity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ota.util.Logger;
import opexinfo.LocalOpexCounter;

import org.json.JSONObject;

import ota.opex.task.OpexInstallTask;
import ota.opex.task.OpexRequestTask;
import ota.opex.task.OpexStatusListenerTask;
import ota.opex.task.PauseOpexTask;

public final class OpexUpdateManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile  OpexUpdateManager instance;
    private OpexUpdateCallback callback;
    private final Context context;
    private final ExecutorService executor;
    private final Handler handler;
    /**
     * Maps each task name to its latest Future, so submitTask allows at most one unfinished run
     * per name.
     */
    private ConcurrentHashMap<String, Future<?>> taskFutures;

    private OpexUpdateManager(Context context) {
        this.context = context;
        executor = Executors.newFixedThreadPool(5);
        taskFutures = new ConcurrentHashMap<>();
        HandlerThread handlerThread = new HandlerThread("opex_update");
        handlerThread.start();
        handler = new UpdateHandler(handlerThread.getLooper());
    }

    /**
     * A missing or malformed "opexExtraData" string throws before the new status is saved, and the
     * catch only logs it. Example: status 3 with valid extraData saves 3, then shows download
     * progress.
     */
    static void handleOpexStatus(OpexUpdateManager manager, Bundle data) {
        try {
            int opexStatus = data.getInt("opexStatus");
            JSONObject extraData = new JSONObject(data.getString("opexExtraData"));
            // The previous status is read before it is overwritten so that case -1 can tell
            // whether the status changed. The MAX_VALUE default means nothing is stored yet, which
            // counts as a change.
            int localStatus = DefaultPrefStore.getInstance().getIntOrDefault(Integer.MAX_VALUE, "opex_update_state");
            DefaultPrefStore.getInstance().putInt(opexStatus, "opex_update_state");
            Logger.d("OpexUpdateManager", "handle opex update msg, last status=" + localStatus + ", current status=" + opexStatus + ", extraData=" + extraData);
            int i;
            switch (opexStatus) {
                // Recounts local packages only on a change to -1, but always asks the UI to check
                // local packages and sets need_shut_down.
                case -1:
                    if (localStatus != opexStatus) {
                        i = LocalOpexCounter.count();
                        DefaultPrefStore.getInstance().putInt(i, "local_opex_num");
                    }
                    ((OpexUpdateActivity) manager.callback).checkLocalOpex();
                    DefaultPrefStore.getInstance().putBoolean("need_shut_down", true);
                    return;
                case 0:
                    ((OpexUpdateActivity) manager.callback).showCheckFailed(extraData);
                    return;
                // Statuses 1 and 2 show downloading and start the listener task, which also resets
                // need_shut_down to false.
                case 1:
                case 2:
                    ((OpexUpdateActivity) manager.callback).showDownloading(extraData);
                    manager.listenTask();
                    return;
                case 3:
                    ((OpexUpdateActivity) manager.callback).showDownloadProgress(extraData);
                    return;
                // With several packages and bytes still due, the download counts as ongoing. For
                // example, opexNum 3 with 50 of 100 bytes shows downloading, while opexNum 1, or
                // 100 of 100, shows complete.
                case 4:
                    int opexNum = extraData.getInt("opexNum");
                    long downloadSize = extraData.getLong("opexDownloadSize");
                    long totalSize = extraData.getLong("opexTotalSize");
                    if (opexNum > 1 && downloadSize < totalSize) {
                        ((OpexUpdateActivity) manager.callback).showDownloading(extraData);
                        return;
                    } else {
                        ((OpexUpdateActivity) manager.callback).showDownloadComplete(extraData);
                        DefaultPrefStore.getInstance().putBoolean("need_shut_down", true);
                        return;
                    }
                // Same test as case 4, inverted: success shows once there is a single package or
                // every byte is downloaded; otherwise downloading is still shown.
                case 5:
                case 12:
                    i = extraData.getInt("opexNum");
                    long downloadSize2 = extraData.getLong("opexDownloadSize");
                    long totalSize2 = extraData.getLong("opexTotalSize");
                    if (i <= 1 || downloadSize2 >= totalSize2) {
                        ((OpexUpdateActivity) manager.callback).showInstallSuccess(extraData);
                        return;
                    } else {
                        ((OpexUpdateActivity) manager.callback).showDownloading(extraData);
                        return;
                    }
                // Failure uses the same rule. Only a final failure (one package or all bytes in)
                // shows the error and sets need_shut_down.
                case 11:
                case 21:
                    i = extraData.getInt("opexNum");
                    long downloadSize3 = extraData.getLong("opexDownloadSize");
                    long totalSize3 = extraData.getLong("opexTotalSize");
                    if (i <= 1 || downloadSize3 >= totalSize3) {
                        ((OpexUpdateActivity) manager.callback).showInstallFailed(extraData);
                        DefaultPrefStore.getInstance().putBoolean("need_shut_down", true);
                        return;
                    } else {
                        ((OpexUpdateActivity) manager.callback).showDownloading(extraData);
                        return;
                    }
                // 20 and 22 leave the switch to the shared check after it, which shows install
                // success unless several packages still have bytes left.
                case 20:
                case 22:
                    break;
                case 31:
                    int localOpexNum = LocalOpexCounter.count();
                    DefaultPrefStore.getInstance().putInt(localOpexNum, "local_opex_num");
                    ((OpexUpdateActivity) manager.callback).checkLocalOpex();
                    return;
                // 32 and 40 only refresh the stored local package count, with no UI call.
                case 32:
                case 40:
                    int i2 = LocalOpexCounter.count();
                    DefaultPrefStore.getInstance().putInt(i2, "local_opex_num");
                    return;
                default:
                    Logger.d("OpexUpdateManager", "not care status:" + opexStatus);
                    return;
            }
            int opexNum2 = extraData.getInt("opexNum");
            long downloadSize4 = extraData.getLong("opexDownloadSize");
            long totalSize4 = extraData.getLong("opexTotalSize");
            if (opexNum2 > 1 && downloadSize4 < totalSize4) {
                ((OpexUpdateActivity) manager.callback).showDownloading(extraData);
                return;
            }
            ((OpexUpdateActivity) manager.callback).showInstallSuccess(extraData);
        } catch (Exception e) {
            StringBuildHelper.logException(e, new StringBuilder("doUpdateOpexStatus exception: "), "OpexUpdateManager");
        }
    }

    /**
     * Maps the negative task codes to error screens (-120 and -140 share the storage error) and
     * ignores every other value.
     */
    static void handleTaskStatus(OpexUpdateManager manager, Bundle data) {
        try {
            int taskStatus = data.getInt("taskStatus");
            Logger.d("OpexUpdateManager", "handle task update msg, taskStatus=" + taskStatus);
            switch (taskStatus) {
                case -140:
                case -120:
                    ((OpexUpdateActivity) manager.callback).showStorageError();
                    return;
                case -110:
                    ((OpexUpdateActivity) manager.callback).showSignatureError();
                    return;
                case -100:
                    ((OpexUpdateActivity) manager.callback).showDmVerityDisabled();
                    return;
                case -130:
                    ((OpexUpdateActivity) manager.callback).showNetworkError();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            StringBuildHelper.logException(e, new StringBuilder("doUpdateTaskStatus exception: "), "OpexUpdateManager");
        }
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static OpexUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OpexUpdateManager.class) {
                if (instance == null) {
                    instance = new OpexUpdateManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Holds the class lock so the check and the submit for a name cannot interleave. If the
     * previous Future for that name is unfinished, the new task is dropped, not queued; a finished
     * one is replaced.
     */
    private void submitTask(String taskName, Runnable task) {
        synchronized (OpexUpdateManager.class) {
            Future<?> future = taskFutures.get(taskName);
            if (future != null) {
                if (!future.isDone()) {
                    Logger.d("OpexUpdateManager", "task is not done, skip submit");
                    return;
                }
                taskFutures.remove(taskName);
            }
            Future<?> submit = executor.submit(task);
            taskFutures.put(taskName, submit);
        }
    }

    /**
     * Button action while nothing runs: state 4 (packages downloaded) installs them, any other
     * state (packages offered) starts their download.
     */
    public final void showIdleState() {
        // Status 4 (downloaded) installs. Any other value, including the MAX_VALUE default when
        // nothing is stored, starts a download.
        if (DefaultPrefStore.getInstance().getIntOrDefault(Integer.MAX_VALUE, "opex_update_state") == 4) {
            installTask();
        } else {
            downloadTask();
        }
    }

    /** Button action while downloading: pause. */
    public final void showUpdatingState() {
        pauseDownloadTask();
    }

    /** Button action while paused: resume the download. */
    public final void showWaitingState() {
        resumeDownloadTask();
    }

    /** Button action after an install result: query again for further packages. */
    public final void showCompletedState() {
        queryTask();
    }

    public final void clearCallback() {
        callback = null;
    }

    public final void downloadTask() {
        // Download and query share OpexRequestTask with arguments 0 and 1; install and resume
        // share OpexInstallTask the same way.
        submitTask("download_task", new OpexRequestTask(context, handler, 0));
    }

    public final void installTask() {
        submitTask("install_task", new OpexInstallTask(context, handler, 0));
    }

    /**
     * Stores the local package count and clears need_shut_down before the listener starts.
     * handleOpexStatus sets it true again on status -1, on a completed download under 4, and on a
     * final failure.
     */
    public final void listenTask() {
        int localOpexNum = LocalOpexCounter.count();
        DefaultPrefStore.getInstance().putInt(localOpexNum, "local_opex_num");
        DefaultPrefStore.getInstance().putBoolean("need_shut_down", false);
        submitTask("listen_task", new OpexStatusListenerTask(context, handler));
    }

    public final void pauseDownloadTask() {
        submitTask("pause_download_task", new PauseOpexTask(context, handler));
    }

    public final void queryTask() {
        submitTask("query_task", new OpexRequestTask(context, handler, 1));
    }

    public final void resumeDownloadTask() {
        submitTask("resume_download_task", new OpexInstallTask(context, handler, 1));
    }

    /**
     * Keeps only the first callback; clearCallback must run before a different one can be
     * registered.
     */
    public final void setCallback(OpexUpdateCallback opexUpdateCallback) {
        if (callback == null) {
            callback = opexUpdateCallback;
        }
    }

    /**
     * Runs on the "opex_update" thread, so every callback method is invoked there and not on the
     * main thread.
     */
    private final class UpdateHandler extends Handler {
        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int what = msg.what;
            // Messages with any what other than 10000 and 20000 are dropped.
            if (what != 10000) {
                if (what == 20000) {
                    OpexUpdateManager.handleTaskStatus(OpexUpdateManager.this, data);
                    return;
                }
                return;
            }
            OpexUpdateManager.handleOpexStatus(OpexUpdateManager.this, data);
        }
    }
}
