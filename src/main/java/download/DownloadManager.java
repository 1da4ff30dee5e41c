/*
 * Coordinates file downloads through one process-wide instance. It looks up saved progress in a
 * DownloadDatabase and admits at most one active DownloadInfo into a shared pending list.
 * startDownload either resumes a stored record or builds a fresh one, copies the request's
 * listener and flags onto it, then hands it to a DownloadTask that runs on a fixed thread pool.
 * The task reports back through onSuccess or onFailure, which drop the entry so the next
 * startDownload can pass the busy check.
 */
package download;

import android.content.Context;

import com.oplus.ota.downloader.DownloadBusyException;

import app.download2.DownloadCallback;
import app.download2.DownloadDispatcher;
import app.download2.DownloadInfo;
import app.download2.DownloadTask;

import config.DownloadConfig;

import database.DownloadDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.oplus.thirdkit.sdk.util.LogUtil;

public final class DownloadManager implements DownloadCallback {
    /**
     * Written only under the class lock in getInstance; volatile so the unlocked first read sees a
     * fully built object.
     */
    private static volatile DownloadManager instance = null;
    /**
     * Static and shared by the class, it holds downloads that startDownload admitted and onSuccess
     * or onFailure have not yet removed; its size is the busy test.
     */
    private static final ArrayList pendingTasks = new ArrayList();
    private DownloadConfig config;
    private Context context;
    private ExecutorService executor;
    private final DownloadDispatcher mDownloadDispatcher;
    private final DownloadDatabase store;
    /**
     * Wall-clock time of the last pause that went through; it starts at 0, so the first call
     * passes the 500 ms check.
     */
    private long lastPauseTime;

    private DownloadManager(Context context, DownloadConfig downloadConfig) {
        this.config = downloadConfig;
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        this.store = new DownloadDatabase(context, this.config);
        // Pool size comes from the config; updateConfig later swaps in a new pool, but the store
        // and dispatcher built here stay.
        this.executor = Executors.newFixedThreadPool(this.config.getThreadNum());
        this.mDownloadDispatcher = new DownloadDispatcher(this.store);
    }

    /**
     * Arguments matter only on the first call; later calls return the existing instance and ignore
     * a different context or config.
     */
    public static DownloadManager getInstance(Context context, DownloadConfig downloadConfig) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context, downloadConfig);
                }
            }
        }
        return instance;
    }

    public final DownloadConfig getConfig() {
        return this.config;
    }

    public final void onFailure(DownloadInfo downloadInfo) {
        pendingTasks.remove(downloadInfo);
        LogUtil.log("DownloadManager", "success to remove caches");
    }

    public final void pause() {
        // Math.abs keeps the debounce working if the clock moved backwards; a pause at 1000
        // followed by one at 1400 makes the second return without touching any entry.
        if (Math.abs(System.currentTimeMillis() - this.lastPauseTime) <= 500) {
            LogUtil.log("DownloadManager", "pause less than 500ms, return");
            return;
        }
        this.lastPauseTime = System.currentTimeMillis();
        Iterator it = pendingTasks.iterator();
        while (it.hasNext()) {
            DownloadInfo downloadInfo = (DownloadInfo) it.next();
            // Null entries and those already in status 20 or 25 are left unchanged; every other
            // pending entry gets status 15.
            if (downloadInfo != null && 20 != downloadInfo.getStatus() && 25 != downloadInfo.getStatus()) {
                downloadInfo.setStatus(15);
            }
        }
    }

    public final void removeById(String id) {
        this.store.removeById(id);
    }

    public final void startDownload(DownloadRequest downloadRequest) throws DownloadBusyException {
        String requestId = downloadRequest.getRequestId();
        // A stored record with progress above 0 is reused so the download can continue; a missing
        // record or one at progress 0 is replaced by a fresh one built from the request.
        DownloadInfo queryInfo = this.store.queryInfo(requestId);
        if (queryInfo == null) {
            queryInfo = createTask(downloadRequest);
        } else if (queryInfo.getProgress() == 0) {
            queryInfo = createTask(downloadRequest);
            LogUtil.log("DownloadManager", "download progress is 0, use new download.");
        }
        // Listener and flags always come from the current request, even for a reused record.
        queryInfo.setListener(downloadRequest.getListener());
        queryInfo.setSpeedMode(downloadRequest.isAutoDownload());
        queryInfo.setSupportDataDownload(downloadRequest.isAllowResume());
        // only one download may be active at a time
        synchronized (this) {
            ArrayList arrayList = pendingTasks;
            // The size check and the add share one lock, so two concurrent startDownload calls
            // cannot both pass; the second gets DownloadBusyException and its record is never
            // queued or started.
            if (arrayList.size() >= 1) {
                throw new DownloadBusyException("now has a task in downloading, too busy");
            }
            arrayList.add(queryInfo);
        }
        DownloadTask downloadTask = new DownloadTask(this.context, queryInfo, this.executor, this.mDownloadDispatcher, this.config, this);
        // Status 5 is set and dispatched before the task starts.
        queryInfo.setStatus(5);
        this.mDownloadDispatcher.dispatchStatus(queryInfo);
        downloadTask.start();
    }

    /**
     * Builds a record from the request with zeros and the current time in its numeric slots, so a
     * restart never carries old progress.
     */
    private static DownloadInfo createTask(DownloadRequest downloadRequest) {
        String requestId = downloadRequest.getRequestId();
        String path = downloadRequest.getPath();
        String manualUrl = downloadRequest.getManualUrl();
        return new DownloadInfo(requestId, path, manualUrl, downloadRequest.getAutoUrl(), downloadRequest.getMd5(), 0, System.currentTimeMillis(), downloadRequest.getTotalSize(), 0L, 0, downloadRequest.getType());
    }

    public final void onSuccess(DownloadInfo downloadInfo) {
        pendingTasks.remove(downloadInfo);
        LogUtil.log("DownloadManager", "success to remove caches");
    }

    /**
     * Only tasks started after this use the new pool and config; the store, the dispatcher and any
     * running task keep what they were given.
     */
    public final void updateConfig(DownloadConfig downloadConfig) {
        this.executor = Executors.newFixedThreadPool(downloadConfig.getThreadNum());
        this.config = downloadConfig;
    }
}
