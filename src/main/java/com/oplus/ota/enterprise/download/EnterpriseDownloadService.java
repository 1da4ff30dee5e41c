/*
 * Runs enterprise package downloads one at a time inside an Android service. DownloadBinder
 * receives binder calls; its startDownload checks a preference flag and the downloading state,
 * then posts message 1001 to a HandlerThread whose DownloadHandler calls processStartDownload.
 * That method submits an EnterpriseDownloadTask to a static executor and blocks the handler thread
 * on the future, so pause and cancel, which arrive on binder threads, reach the running task
 * through the shared task and downloading fields. When the task ends, its Result is mapped onto
 * the info's status, reasonCode and downloadedSize, the file may be deleted, and the observer gets
 * the final info.
 */
package com.oplus.ota.enterprise.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import app.enterprise.db.EnterpriseDbUtil;
import app.remote.IDownloadInfoCallback;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import ota.enterprise.EnterprisePrefs;

import ota.util.Logger;
public class EnterpriseDownloadService extends Service {
    public static final String TAG = "EnterpriseDownloadService";
    /**
     * processStartDownload shuts this executor down after every run and then replaces it with a
     * cached pool, so this thread factory and its name apply only to the first download.
     */
    private static ExecutorService downloadExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, "EnterpriseTaskProcessor");
        }
    });
    private DownloadHandler handler;
    private HandlerThread handlerThread;
    private IDownloadInfoCallback progressObserver;
    private Looper looper;
    private EnterpriseDownloadInfo request;
    private EnterpriseDownloadTask task;
    /**
     * Set only after the task has been submitted and cleared after the final notification; binder
     * threads read it to turn away new starts and to allow pauses.
     */
    private boolean downloading = false;
    private IEnterpriseDownload.EnterpriseDownloadBinderStub binder;
    private WifiManager.WifiLock wifiLock;
    /**
     * Final info of the last finished download. It is reset to null when a new download starts,
     * and processCancelDownload resends it with status 9 when no download is running.
     */
    private EnterpriseDownloadInfo lastInfo = null;

    public EnterpriseDownloadService() {
    }

    static boolean isDownloading(EnterpriseDownloadService service) {
        return service.downloading;
    }

    static DownloadHandler getHandler(EnterpriseDownloadService service) {
        return service.handler;
    }

    static void setProgressObserver(EnterpriseDownloadService service, IDownloadInfoCallback observer) {
        service.progressObserver = observer;
    }

    static void prepareHandler(EnterpriseDownloadService service) {
        service.ensureHandlerThread();
    }

    private void ensureHandlerThread() {
        // Builds a new thread the first time it runs, and again after onDestroy's quit has let the
        // previous thread terminate.
        if (this.handlerThread == null || this.handlerThread.getState() == Thread.State.TERMINATED) {
            this.handlerThread = new HandlerThread(TAG);
            this.handlerThread.start();
            this.looper = this.handlerThread.getLooper();
            this.handler = new DownloadHandler(this.looper);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (this.binder == null) {
            this.binder = new DownloadBinder();
        }
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "EnterpriseDownloadService onCreate");
        this.wifiLock = ((WifiManager) this.getSystemService(Context.WIFI_SERVICE)).createWifiLock("com.oplus.ota.enterprise.wifi_lock");
        // Not reference counted, so the single release in processStartDownload's finally undoes
        // the acquire no matter how many times it was taken.
        this.wifiLock.setReferenceCounted(false);
        this.ensureHandlerThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "EnterpriseDownloadService onDestroy");
        // Quitting the looper ends the handler thread and drops any start messages still queued.
        this.looper.quit();
        this.looper = null;
        this.wifiLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "EnterpriseDownloadService onStartCommand");
        // START_NOT_STICKY tells the system not to recreate the service after killing it; it comes
        // back only through another start or bind.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * While a task is running, cancel only signals it, and processStartDownload reports the
     * CANCELED result. With nothing running, the last task's file is deleted and lastInfo is sent
     * again with status 9 and size 0.
     */
    static void processCancelDownload(EnterpriseDownloadService service) {
        Logger.d(TAG, "processCancelDownloadEvent");
        if (service.task != null) {
            service.task.cancel();
        }
        if (!service.downloading) {
            if (service.task != null) {
                service.task.deleteDownloadFile();
            }
            if (service.lastInfo != null) {
                service.lastInfo.downloadedSize = 0;
                service.lastInfo.status = 9;
                if (service.progressObserver != null) {
                    try {
                        service.progressObserver.notifyDownloadInfo(service.lastInfo);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * pauseByAutoDownload is true only for binder code 4, which later yields PAUSED_AUTO_JOB
     * instead of PAUSED_MANUAL.
     */
    static void processPauseDownload(EnterpriseDownloadService service, boolean pauseByAutoDownload) {
        Logger.d(TAG, "processPauseDownloadEvent");
        if (service.task != null) {
            service.task.pause(pauseByAutoDownload);
        }
    }

    /**
     * Runs on the handler thread and blocks it until the task finishes, so a second start message
     * waits in the queue behind this one.
     */
    static void processStartDownload(EnterpriseDownloadService service, EnterpriseDownloadInfo info) {
        Logger.d(TAG, "processStartDownloadEvent");
        // Returns without any notification, so a start made before registerObserver produces no
        // report at all.
        if (null == service.progressObserver) {
        Logger.w(TAG, "no ProgressObserver registered! init first!");
        return;
    }

        // The binder's startDownload checks this too, but two starts can both pass that check
        // before either reaches this thread; this second check on the single handler thread
        // settles it.
        if (service.downloading) {
        Logger.w(TAG, "already downloading! do not accept new request!!!!");
        return;
    }

        // The request is kept so the fallback info built later can be copied from it if the task
        // yields no info.
        service.request = info;
        service.lastInfo = null;
        service.wifiLock.acquire();
        // The executor was shut down at the end of the previous run, so a fresh pool is needed for
        // this one.
        if (downloadExecutor.isShutdown()) {
            downloadExecutor = Executors.newCachedThreadPool();
        }
        service.task = new EnterpriseDownloadTask(service, info, service.progressObserver);
        Future<EnterpriseDownloadTask.Result> future;
        try {
            future = downloadExecutor.submit(service.task);
        } catch (RejectedExecutionException e) {
            Logger.w(TAG, "click too quick");
            return;
        }
        service.downloading = true;
        try {
            // Blocks until the task returns its Result; pause and cancel calls make it return
            // early with a paused or canceled result.
            EnterpriseDownloadTask.Result result = future.get();
            Logger.i(TAG, "download result = [" + result + "]");
            // The task's own info may be null, in which case no case below changes anything and
            // the code after the finally builds an error info instead.
            service.lastInfo = service.task.getDownloadInfo();
            // Pause results keep downloadedSize and the partial file; cancel and the failure
            // results zero the size and delete the file. For example, PAUSED_WAIT_WIFI yields
            // status 3 with reasonCode -6 and leaves the size untouched.
            switch (result) {
                case SUCCESS:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 4;
                        // Only a successful download stores its file path in the database.
                        EnterpriseDbUtil.setLocalPkgPath(service, service.lastInfo.filePath);
                    }
                    break;
                case PAUSED_MANUAL:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 3;
                        service.lastInfo.reasonCode = -5;
                    }
                    break;
                case PAUSED_AUTO_JOB:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 3;
                        service.lastInfo.reasonCode = -9;
                    }
                    break;
                case PAUSED_WAIT_WIFI:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 3;
                        service.lastInfo.reasonCode = -6;
                    }
                    break;
                case PAUSED_WAIT_NETWORK:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 3;
                        service.lastInfo.reasonCode = -7;
                    }
                    break;
                case PAUSED_NETWORK_ERR:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 3;
                        service.lastInfo.reasonCode = -8;
                    }
                    break;
                case CANCELED:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 9;
                        service.lastInfo.downloadedSize = 0;
                        service.task.deleteDownloadFile();
                    }
                    break;
                case FAILED_NO_SPACE:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 8;
                        service.lastInfo.reasonCode = -3;
                        service.lastInfo.downloadedSize = 0;
                        service.task.deleteDownloadFile();
                    }
                    break;
                case FAILED:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 5;
                        service.lastInfo.reasonCode = -1;
                        service.lastInfo.downloadedSize = 0;
                        service.task.deleteDownloadFile();
                    }
                    break;
                case FAILED_FILE_DELETE:
                    if (service.lastInfo != null) {
                        service.lastInfo.status = 7;
                        service.lastInfo.reasonCode = -2;
                        service.lastInfo.downloadedSize = 0;
                        service.task.deleteDownloadFile();
                    }
                    break;
                default:
                    break;
            }
        } catch (InterruptedException | ExecutionException | CancellationException e) {
            Logger.w(TAG, "InterruptedException in startdownload " + e);
            if (service.lastInfo == null) {
                service.lastInfo = new EnterpriseDownloadInfo(service.request);
            }
            service.lastInfo.status = 5;
            service.lastInfo.reasonCode = -4;
            service.lastInfo.downloadedSize = 0;
            service.task.deleteDownloadFile();
        } finally {
            // Shut down after every run, which is why the next start builds a new pool. Only a
            // canceled run (status 9) waits, up to 3 seconds, for the task thread to finish.
            downloadExecutor.shutdown();
            if (service.lastInfo != null && service.lastInfo.status == 9) {
                try {
                    downloadExecutor.awaitTermination(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            service.wifiLock.release();
        }

        if (service.lastInfo == null) {
            service.lastInfo = new EnterpriseDownloadInfo(service.request);
            service.lastInfo.status = 5;
            service.lastInfo.reasonCode = -4; //内部错误时
            service.lastInfo.downloadedSize = 0;
        }
        // The observer may have been cleared by unregisterObserver while the task ran; in that
        // case the final info is only logged.
        if (service.progressObserver != null) {
            try {
                service.progressObserver.notifyDownloadInfo(service.lastInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Logger.e(TAG, "progress observer is null in processStartDownloadEvent");
        }
        // Cleared only after the final notification, so a start that arrives during it is still
        // turned away.
        service.downloading = false;
    }

    final class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1001 is handled; messages without an info object are dropped.
            switch (msg.what) {
                case 1001://开始下载
                    EnterpriseDownloadInfo info = (EnterpriseDownloadInfo) msg.obj;
                    if (info != null) {
                        processStartDownload(EnterpriseDownloadService.this, info);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    final class DownloadBinder extends IEnterpriseDownload.EnterpriseDownloadBinderStub {
        DownloadBinder() {
            // Attaching under the descriptor lets asInterface in the same process return this
            // object itself instead of a proxy.
            this.attachInterface(this, "com.oplus.ota.enterprise.download.IEnterpriseDownloadStub");
        }

        @Override
        public void registerObserver(String deviceId, IDownloadInfoCallback callback) {
            // deviceId is ignored: the service keeps a single observer, and the last one
            // registered replaces any earlier one.
            setProgressObserver(EnterpriseDownloadService.this, callback);
        }

        @Override
        public void pauseDownload() {
            Logger.d(TAG, "DownloadStub pause not due to auto job");
            // A pause while nothing is running is only logged, so it can never leave a pause flag
            // set on a task that has not started yet.
            if (!EnterpriseDownloadService.isDownloading(EnterpriseDownloadService.this)) {
                Logger.w(TAG, "not downloading, can't pause!");
            } else {
                processPauseDownload(EnterpriseDownloadService.this, false);
            }
        }

        // Pause requested by the automatic download job (transaction 4)
        void pauseDownloadByAutoJob() {
            Logger.d(TAG, "DownloadStub pause due to auto job!");
            if (!EnterpriseDownloadService.isDownloading(EnterpriseDownloadService.this)) {
                Logger.w(TAG, "not downloading, can't pause!");
            } else {
                processPauseDownload(EnterpriseDownloadService.this, true);
            }
        }

        boolean isServiceDownloading() {
            return EnterpriseDownloadService.isDownloading(EnterpriseDownloadService.this);
        }

        @Override
        public void unregisterObserver(String appKey) {
            // The key is ignored, so any unregister clears the single observer.
            setProgressObserver(EnterpriseDownloadService.this, null);
        }

        @Override
        public void cancel() {
            Logger.d(TAG, "DownloadStub cancel");
            processCancelDownload(EnterpriseDownloadService.this);
        }

        @Override
        public void startDownload(EnterpriseDownloadInfo downloadInfo) {
            Logger.d(TAG, "DownloadStub start");
            if (downloadInfo == null) {
                return;
            }
            // While this preference flag is true, every start request is refused.
            boolean needDeleteData = new EnterprisePrefs(EnterpriseDownloadService.this.getApplicationContext()).getBooleanOrDefault("clear_data_query_again", false);
            if (needDeleteData) {
                Logger.d(TAG, "need clear data,not allow auto download");
                return;
            }
            if (isDownloading(EnterpriseDownloadService.this)) {
                Logger.w(TAG, "already downloading!! do not accept new request!!!!");
                return;
            }
            // The handler thread may have ended after onDestroy, so it is rebuilt before the
            // message is posted.
            prepareHandler(EnterpriseDownloadService.this);
            Message message = getHandler(EnterpriseDownloadService.this).obtainMessage(1001);
            message.obj = downloadInfo;
            getHandler(EnterpriseDownloadService.this).sendMessage(message);
        }
    }
}
