/*
 * Drives an A/B streaming update. For each payload in a PackageListInfo it fetches and checks
 * metadata, picks a URL, asks the update engine to apply the payload from that URL, then blocks
 * until an outcome arrives. Public requests (apply, pause, cancel, reset) and update-engine
 * callbacks all become messages for a DownloadHandler on one HandlerThread shared by every
 * instance, so they are processed one at a time. The handler and the network callback publish
 * outcomes through setResult, which updates the volatile result and wakes run(), which waits on
 * resultLock. run() blocks in timed waits and so needs its own thread; its finally block
 * unregisters both callbacks on every exit.
 */
package app.download;

import static com.oplus.ota.download.DownloadResult.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.ArraySet;

import app.ota.core.OtaPackageVerifier;
import app.ota.core.SystemCleanupTask;
import app.prefs.DefaultPrefStore;
import app.prefs.PersistentPrefStore;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.download.DownloadResult;

import ota.util.LogMessageBuilder;
import ota.util.Logger;
import ota.AbUpdateManager;
import ota.AbUpdateUtils;
import ota.PresetLists;
import ota.UpdatePropertyInfo;

import java.util.ArrayList;
import java.util.Arrays;

public final class StreamingDownloadTask implements OtaDownloadManager.DownloadTask {
    /**
     * NONE means no outcome yet: run() keeps waiting while it is NONE, and the handler drops
     * engine events (codes 2001 and up) once it is anything else. It is written under resultLock
     * but read without it, hence volatile.
     */
    private volatile DownloadResult result = NONE;
    private PayloadDownloader downloader;
    private PackageListInfo packageInfo;
    private DownloadListener listener;
    private Context context;
    private NetworkChangeCallback networkCallback = new NetworkChangeCallback();
    /**
     * Empty array used only as the monitor that run() waits on and setResult notifies.
     */
    private byte[] resultLock = new byte[0];
    private AbUpdateManager.UpdateStateListener updateCallback;
    /**
     * Index of the payload run() is processing; the handler uses it to choose which entries of
     * packageInfo's per-payload lists to update.
     */
    private int payloadIndex;
    private DownloadHandler handler;
    /**
     * Static and created lazily under the class lock, so at most one worker thread exists and
     * messages from every task are handled in sequence on it.
     */
    private static HandlerThread workerThread =null;

    public StreamingDownloadTask(Context context, PackageListInfo packageInfo, DownloadListener listener) {
        this.packageInfo = packageInfo;
        this.context = context;
        this.listener = listener;
        this.updateCallback = new UpdateProgressCallback();
        // The class lock guards the lazy thread start, and the thread must already be started
        // before getLooper() so the handler has a looper to bind to.
        synchronized (StreamingDownloadTask.class) {
            if (workerThread == null) {
                workerThread = new HandlerThread("StreamingDownloadTask");
                workerThread.start();
            }
            this.downloader = new PayloadDownloader(context, packageInfo);
            this.handler = new DownloadHandler(workerThread.getLooper());
        }

    }

    /**
     * The registered callback only wakes run() through setResult(NONE); it never changes the
     * outcome itself.
     */
    private void registerNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
        if (connectivityManager == null) {
            Logger.d("StreamingDownloadTask", "connectivityManager is null!");
        } else {
            if (this.networkCallback != null) {
                connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
            }

        }
    }

    private void unregisterNetworkCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager)this.context.getSystemService("connectivity");
        if (connectivityManager == null) {
            Logger.d("StreamingDownloadTask", "connectivityManager is null!");
        } else {
            if (this.networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(this.networkCallback);
            }

        }
    }

    /**
     * NONE never overwrites an existing outcome, but notifyAll still runs, so passing NONE wakes
     * run() early to re-check the network; e.g. an onLost event cuts a 5000 ms wait short.
     */
    private void setResult(DownloadResult result) {
        synchronized(this.resultLock) {
            if (result != NONE) {
                this.result = result;
            }
            this.resultLock.notifyAll();
        }
    }

    @Override
    public final void cancel() {
        Logger.d("StreamingDownloadTask", "receive cancel request");
        this.handler.sendEmptyMessage(1003);
    }

    @Override
    public final PackageListInfo getCurrentPackageInfo() {
        return this.packageInfo;
    }

    /**
     * Posts 1004, which clears progress and deletes metadata but, unlike cancel, sets no result.
     */
    @Override
    public final void reset() {
        Logger.d("StreamingDownloadTask", "receive clean request");
        this.handler.sendEmptyMessage(1004);
    }

    /**
     * Maps the flag to pause type 1 or 0; run() itself uses types 2 and 3 when the network check
     * runs out of retries.
     */
    @Override
    public final void pause(boolean dueToJob) {
        this.requestPause(dueToJob ? 1 : 0);
    }

    /**
     * Packs the request into a Bundle so the handler thread, not the caller, talks to the update
     * engine; the handler drops the request if an outcome is already set.
     */
    public final void applyPayload(String url, long offset, long size, String[] headers) {
        Logger.d("StreamingDownloadTask", "receive applyPayload request");
        Message message = this.handler.obtainMessage(1001);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putLong("offset", offset);
        bundle.putLong("size", size);
        bundle.putStringArray("headers", headers);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    /**
     * The handler maps types 0 to 3 to PAUSED_MANUAL, PAUSED_AUTO_JOB, PAUSED_WAIT_WIFI and
     * PAUSED_WAIT_NETWORK; any other value sets no result.
     */
    public final void requestPause(int pauseType) {
        LogMessageBuilder.logWithInt("receive pause request pauseType : ", pauseType, "StreamingDownloadTask");
        Message message = this.handler.obtainMessage(1002);
        Bundle bundle = new Bundle();
        bundle.putInt("dueToJob", pauseType);
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    /**
     * Blocks until all payloads succeed or one pauses, fails or is cancelled. Each ending sets
     * packageInfo.resultCode and hands packageInfo to the listener's startDownload; a thrown
     * exception propagates instead.
     */
    @Override
    public final void run() {
        // Retry budget for network checks, reset to 7 for each payload and whenever the
        // support-mobile mode reads 0.
        int count;
        try {
            this.registerNetworkCallback();
            ArrayList localStateList;
            for(this.payloadIndex = 0; this.payloadIndex < this.packageInfo.packages.size(); ++this.payloadIndex) {
                // Entering payload N sets payload N-1's state entry to 2, so a state only advances
                // once the following payload begins.
                if (this.payloadIndex > 0) {
                    localStateList = this.packageInfo.downloadStates;
                    localStateList.set(this.payloadIndex - 1, 2);
                }
                count = 7;
                // The package check runs only when the metadata both downloads with SUCCESS and
                // reads back non-null; otherwise the loop goes straight on to streaming.
                if (this.downloader.downloadMetadata(true) == DownloadResult.SUCCESS ) {
                    localStateList = PayloadDownloader.readMetadata();
                    if (localStateList != null) {
                        int verifyResult = OtaPackageVerifier.verifyPackages(this.context, Arrays.asList(new OtaPackageVerifier.PackageSource[]{new OtaPackageVerifier.PackageSource("streaming_update", localStateList)}), 20, false);
                        // Any nonzero verifier result ends the task: the code is saved in prefs
                        // under streaming_download_fail_extra_reason and FAILED_VERIFY_PACKAGE is
                        // reported.
                        if (verifyResult != 0) {
                            Logger.warn("StreamingDownloadTask", "verifyVABPackage faied verifyResult: " + verifyResult);
                            DefaultPrefStore.getInstance().putInt2(verifyResult, "streaming_download_fail_extra_reason");
                            this.packageInfo.resultCode = FAILED_VERIFY_PACKAGE.getCode();
                            ((OtaDownloadManager) this.listener).startDownload(this.packageInfo);
                            return;
                        }
                    }
                }
                this.packageInfo.downloadTypes.set(this.payloadIndex, "AB Streaming Download");

                // Streams only when getSupportMobileMode returns 0; any other value costs one unit
                // of count and waits up to 5000 ms before checking again.
                while(true) {
                    int isSupportMobile = OtaCommonUtil.getSupportMobileMode(this.context);
                    if (isSupportMobile == 0) {
                        UpdatePropertyInfo propertyInfo = AbUpdateUtils.parseStreamingProperty(this.packageInfo, "payload.bin");
                        // Without stream properties for payload.bin there is no offset, size or
                        // headers to apply, so the task ends with FAILED.
                        if (propertyInfo == null) {
                            this.packageInfo.resultCode = FAILED.getCode();
                            ((OtaDownloadManager) this.listener).startDownload(this.packageInfo);
                            return;
                        }

                        ArraySet<String> headersList = propertyInfo.getProperties();
                        String url = this.packageInfo.urls.get(this.payloadIndex);
                        // Only a stored speed_mode of exactly 0 keeps urls; any other value,
                        // including the -1 default when unset, switches to activeUrls. Both
                        // branches set the same thread priority.
                        if (DefaultPrefStore.getInstance().getIntOrDefault(-1, "speed_mode") == 0) {
                            Process.setThreadPriority(10);
                            Logger.warn("StreamingDownloadTask", "set normal download speed url");
                        } else {
                            url = this.packageInfo.activeUrls.get(this.payloadIndex);
                            Process.setThreadPriority(10);
                            Logger.warn("StreamingDownloadTask", "set fast download speed active_url");
                        }

                        Logger.d("StreamingDownloadTask", "downloadedSize: " + this.packageInfo.downloadedSizes.get(this.payloadIndex) + ", offset: " + propertyInfo.getOffset() + ", size: " + propertyInfo.getLength() + ", headersList: " + headersList);
                        // The apply runs asynchronously on the handler thread, so run() must now
                        // wait for result to leave NONE.
                        applyPayload(url, propertyInfo.getOffset(), propertyInfo.getLength(), (String[])headersList.toArray(new String[headersList.size()]));
                        synchronized(this.resultLock) {
                            // Wait for a result from the handler, checking the network between waits.
                            while(true) {
                                if (this.result != NONE) {
                                        break;
                                }
                                long sleep = 5000;
                                // Each pass without a result re-checks the network while budget
                                // remains: a nonzero mode lowers count, e.g. from 7 the seventh
                                // such pass in a row reaches 0 and requests pause 2 (mode 1) or 3
                                // (other modes), whose handler result ends the wait. With network
                                // type 0 the next wait shrinks to 500 ms. A zero mode restores
                                // count to 7; once count is 0, no more checks run.
                                if (count > 0) {
                                    int networkType = OtaCommonUtil.getNetworkType(this.context);
                                    isSupportMobile = OtaCommonUtil.getSupportMobileMode(this.context);
                                    if (isSupportMobile != 0) {
                                        --count;
                                        if (count != 0) {
                                            if (networkType == 0) {
                                                Logger.d("StreamingDownloadTask", "maybe network switch, wait 500");
                                                sleep = 500;
                                            } else {
                                                Logger.d("StreamingDownloadTask", "try other times");
                                            }
                                        } else {
                                            Logger.d("StreamingDownloadTask", "NetType Error, now pause!");
                                            if (isSupportMobile == 1) {
                                                this.requestPause(2);
                                            } else {
                                                this.requestPause(3);
                                            }
                                        }
                                    } else {
                                        sleep = 5000;
                                        count = 7;
                                    }
                                }

                                // The timed wait releases resultLock so setResult can run on other
                                // threads; handler results and network callbacks wake it early. An
                                // interrupt is only logged and the loop goes on.
                                try {
                                    this.resultLock.wait(sleep);
                                } catch (InterruptedException e) {
                                    Logger.warn("StreamingDownloadTask", "wait download result InterruptedException" + e.getMessage());
                                }
                            }
                        }

                        Logger.d("StreamingDownloadTask", "downloadResult: " + this.result);
                        // Any outcome other than SUCCESS ends the whole task with that outcome's
                        // code, and later payloads are not attempted.
                        if (this.result != NONE && this.result != SUCCESS) {
                            this.packageInfo.resultCode = this.result.getCode();
                            ((OtaDownloadManager) this.listener).startDownload(this.packageInfo);
                            return;
                        }
                        ((OtaDownloadManager) this.listener).notifyDownloadResult(this.packageInfo);
                        // SUCCESS is cleared under the lock so the next payload's wait and the
                        // handler's event filter both start from NONE.
                        synchronized(this.resultLock) {
                            if (this.result == SUCCESS) {
                                this.result = NONE;
                            }
                        }
                        break;
                    }


                    // Reached only with a nonzero mode: seven such checks in a row end the task
                    // with PAUSED_WAIT_WIFI when the mode is 1, else PAUSED_WAIT_NETWORK.
                    --count;
                    if (count == 0) {
                        if (isSupportMobile == 1) {
                            this.packageInfo.resultCode = PAUSED_WAIT_WIFI.getCode();
                            ((OtaDownloadManager) this.listener).startDownload(this.packageInfo);
                            return;
                        }

                        this.packageInfo.resultCode = PAUSED_WAIT_NETWORK.getCode();
                        ((OtaDownloadManager) this.listener).startDownload(this.packageInfo);
                        return;
                    }

                    Logger.d("StreamingDownloadTask", "try other times!");
                    // Waits up to 5000 ms; any network callback ends the wait sooner through
                    // setResult(NONE).
                    synchronized(this.resultLock) {
                        try {
                            this.resultLock.wait(5000);
                        } catch (InterruptedException e) {
                            Logger.warn("StreamingDownloadTask", "wait network InterruptedException" + e.getMessage());
                        }
                    }
                }
            }

            this.packageInfo.resultCode = SUCCESS.getCode();
            ((OtaDownloadManager) this.listener).startDownload(this.packageInfo);
        } catch (Exception e) {
            throw e;
        } finally {
            AbUpdateManager.getInstance().unregisterListener(this.updateCallback);
            this.unregisterNetworkCallback();
        }

    }

    /**
     * Handles the task's own requests (1001 to 1004) and update-engine events (2001 to 2004) one
     * at a time on the shared worker thread.
     */
    private final class DownloadHandler extends android.os.Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            int status=message.what;
            // Once an outcome is set, late engine events are dropped; requests 1001 to 1004 still
            // pass, and 1001 and 1002 check result themselves.
            if (result != NONE && status >= 2001) {
                Logger.i("StreamingDownloadTask", "download end,not receiving callback messages");
            } else {
                int engineStatus = AbUpdateManager.getInstance().getEngineState();
                Logger.i("StreamingDownloadTask", " DownloadHandler Status: " + status + ", updateEngineState: " + engineStatus);
                Bundle data;
                float progress;
                switch(status) {
                    case 1001:
                        if (result != NONE) {
                            break;
                        }

                        boolean isInMaintenanceMode = OtaCommonUtil.isMaintenanceSpace();
                        // Maintenance space selects a different user-type value and package path;
                        // the value is compared with the update engine's current user before
                        // applying.
                        int slotTypes = isInMaintenanceMode ? 40 : 120;
                        String filePath = isInMaintenanceMode ? "/data/ota_package/OTA/.otaPackage/.SAU/zip/streamingDownload.zip" : "/data/ota_package/OTA/.otaPackage/streamingDownload.zip";
                        int userCompare = AbUpdateUtils.compareUpdateEngineUser(slotTypes, context);
                        // A -1 comparison ends the attempt as PAUSED_AUTO_JOB without touching the
                        // engine; 1 records this user type and clears the engine first; any other
                        // value applies directly.
                        if (userCompare == -1) {
                            setResult(PAUSED_AUTO_JOB);
                            return;
                        }

                        if (userCompare == 1) {
                            AbUpdateUtils.writeInstallFlag(slotTypes, context);
                            AbUpdateManager.getInstance().clearUpdateEngine();
                        }

                        data = message.getData();
                        String url = data.getString("url", "");
                        long offset = data.getLong("offset", 0L);
                        long size = data.getLong("size", 0L);
                        String[] headersList = data.getStringArray("headers");
                        // Marks the current payload as state 1 and overall status 2, and registers
                        // the progress listener before applyPayloadFile so that callbacks from
                        // this apply reach the handler.
                        packageInfo.downloadStates.set(payloadIndex, 1);
                        packageInfo.status = 2;
                        AbUpdateUtils.writeLastInstallFlag(filePath);
                        AbUpdateManager.getInstance().registerListener(updateCallback);
                        AbUpdateManager.getInstance().applyPayloadFile(url, offset, size, headersList);
                        break;
                    case 1002:
                        if( result != NONE) {
                            break;
                        }

                        // In engine state 5 the request is dropped without setting a result, so
                        // run() keeps waiting.
                        if (engineStatus == 5) {
                            Logger.d("StreamingDownloadTask", "finalizing don`t pause!");
                            break;
                        }

                        data = message.getData();
                        int dueToJob = data.getInt("dueToJob", 0);
                        switch(dueToJob) {
                            case 0:
                                setResult(PAUSED_MANUAL);
                                break;
                            case 1:
                                setResult(PAUSED_AUTO_JOB);
                                break;
                            case 2:
                                setResult(PAUSED_WAIT_WIFI);
                                break;
                            case 3:
                                setResult(PAUSED_WAIT_NETWORK);
                                break;
                        }

                        // The downloader gets the current result even when dueToJob was out of
                        // range and result stayed NONE. The engine is cancelled only when the last
                        // installing user type is in PresetLists.NestedLists.lowCodes.
                        downloader.setResult(result);
                        int engine = AbUpdateUtils.readLastInstallUserType(context);
                        if (!PresetLists.NestedLists.lowCodes.contains(engine)) {
                            Logger.error("StreamingDownloadTask", "shouldn't happen!!!");
                            break;
                        } else {
                            AbUpdateManager.getInstance().cancelUpdate();
                            break;
                        }
                    case 1003:
                        // Zeroes every payload's state and downloaded size, not only the current
                        // one, before reporting CANCELED.
                        for(int i = 0; i < packageInfo.downloadStates.size(); ++i) {
                            packageInfo.downloadStates.set(i, 0);
                            packageInfo.downloadedSizes.set(i, 0L);
                        }

                        setResult(CANCELED);
                        downloader.setResult(result);
                        int engine1 = AbUpdateUtils.readLastInstallUserType(context);
                        if (!PresetLists.NestedLists.lowCodes.contains(engine1)) {
                            Logger.d("StreamingDownloadTask", "UpdateEngine User change,don't cancel");
                            break;
                        } else {
                            AbUpdateManager.getInstance().clearUpdateEngine();
                            break;
                        }
                    case 1004:
                        for(int i = 0; i < packageInfo.downloadStates.size(); ++i) {
                            packageInfo.downloadStates.set(i, 0);
                            packageInfo.downloadedSizes.set(i, 0L);
                        }

                        // Unlike 1003, sets no result, so this message does not release a waiting
                        // run().
                        downloader.deleteMetadata();
                        int engine2 = AbUpdateUtils.readLastInstallUserType(context);
                        if (!PresetLists.NestedLists.lowCodes.contains(engine2)) {
                            Logger.d("StreamingDownloadTask", "UpdateEngine User change,don't clean");
                            break;
                        } else {
                            AbUpdateManager.getInstance().clearUpdateEngine();
                            break;
                        }
                    default:
                        switch(status) {
                            case 2001:
                                progress = message.getData().getFloat("progress", 0.0F);
                                // Progress below 0.001 is ignored without notifying the listener.
                                if (progress < 0.001F) {
                                    return;
                                }

                                long fileSize = packageInfo.fileSizes.get(payloadIndex);
                                // The downloaded size is derived from progress: fileSize 2000000
                                // and progress 0.25 store 500000; the float product is truncated
                                // to long.
                                packageInfo.downloadedSizes.set(payloadIndex, (long)((float)fileSize * progress));
                                packageInfo.downloadStates.set(payloadIndex, 1);
                                packageInfo.status = 2;
                                ((OtaDownloadManager) listener).notifyDownloadResult(packageInfo);
                                break;
                            case 2002:
                                packageInfo.status = 3;
                                ((OtaDownloadManager) listener).notifyDownloadResult(packageInfo);
                                break;
                            case 2003:
                                data = message.getData();
                                int resultCode = data.getInt("resultCode", 0);
                                // Engine codes 0 and 52 both count as success; the other listed
                                // codes map to specific results, and any unlisted code is stored
                                // in prefs under streaming_download_fail_extra_reason before a
                                // generic FAILED.
                                switch(resultCode) {
                                    case 0:
                                    case 52:
                                        setResult(SUCCESS);
                                        return;
                                    case 9:
                                        setResult(PAUSED_NETWORK_ERR);
                                        break;
                                    case 10:
                                        setResult(FAILED_HASH_MISMATCH_ERROR);
                                        break;
                                    case 28:
                                        setResult(FAILED_DOWNLOAD_OPERATION_EXECUTION_ERROR);
                                        break;
                                    case 48:
                                        setResult(FAILED_DOWNLOAD_INTERRUPTED_ERROR);
                                        break;
                                    case 60:
                                        setResult(FAILED_NO_SPACE);
                                        break;
                                    default:
                                        DefaultPrefStore.getInstance().putInt2(resultCode, "streaming_download_fail_extra_reason");
                                        setResult(FAILED);
                                }
                                break;
                            case 2004:
                                packageInfo.status = 23;
                                ((OtaDownloadManager) listener).notifyDownloadResult(packageInfo);
                        }
                }

            }
        }
    }

    /**
     * Bridges update-engine callbacks to the handler so that every state change happens on the
     * worker thread; finalize and verify progress go to prefs, and only the event itself is
     * posted.
     */
    final class UpdateProgressCallback implements AbUpdateManager.UpdateStateListener {
        @Override
        public final void onError(int statusCode) {
            Logger.warn("StreamingDownloadTask", " UpdateEngine unknow Status: " + statusCode);
            this.onResult(statusCode);
            PersistentPrefStore.getInstance().putBoolean2("report_log_to_eap", Boolean.valueOf(true));
            (new Thread(new SystemCleanupTask(context))).start();
        }

        @Override
        public final void onDownloadProgress(float progress) {
            Logger.d("StreamingDownloadTask", " onProgressUpdated: " + progress);
            Message message = handler.obtainMessage(2001);
            Bundle bundle = new Bundle();
            bundle.putFloat("progress", progress);
            message.setData(bundle);
            handler.sendMessage(message);
        }

        @Override
        public final void onFinalizeProgress(float progress) {
            Logger.d("StreamingDownloadTask", " onUpdateFinalizing: " + progress);
            DefaultPrefStore.getInstance().putFloat2("ab_finalizing_progress_float", Float.valueOf(progress));
            handler.sendEmptyMessage(2002);
        }

        @Override
        public final void onRebootNeeded() {
        }

        @Override
        public final void onVerifyProgress(float progress) {
            Logger.d("StreamingDownloadTask", " onUpdateVerifying: " + progress);
            DefaultPrefStore.getInstance().putFloat2("ab_verifying_progress_float", Float.valueOf(progress));
            handler.sendEmptyMessage(2004);
        }


        @Override
        public final void onResult(int resultCode) {
            RequestFactory.logInfoIntValue(" onUpdateFinish resultCode: ", resultCode, "StreamingDownloadTask");
            Message message = handler.obtainMessage(2003);
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", resultCode);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    /**
     * Every network event ends in setResult(NONE), which leaves the outcome unchanged but wakes
     * run() to re-check connectivity at once.
     */
    final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public final void onAvailable(Network network) {
            super.onAvailable(network);
            Logger.d("StreamingDownloadTask", "Network on available " + network);
            setResult(NONE);
        }

        @Override
        public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);
            Logger.d("StreamingDownloadTask", "Network capabilities changed " + network + ", networkType = " + capabilities.toString());
            setResult(NONE);
        }

        @Override
        public final void onLost(Network network) {
            super.onLost(network);
            Logger.d("StreamingDownloadTask", "Network on lost " + network);
            setResult(NONE);
        }
    }
}
