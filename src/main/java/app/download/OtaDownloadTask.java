/*
 * Downloads the files listed in one PackageListInfo, one file at a time, through a shared
 * DownloadManager. The outcome is reported by writing resultCode into that same object and passing
 * it to the listener's startDownload. run calls downloadNext, which starts the first entry whose
 * download state is not 2 and then returns. onDownloadSuccess marks that entry 2 and calls
 * downloadNext again, so the chain moves forward one file per callback until every entry is done
 * and SUCCESS is reported. pause and cancel write resultCode before stopping the downloader, so
 * the later onPaused keeps their code. The parallel lists in PackageListInfo are all read at the
 * same index i.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.download.DownloadResult;
import com.oplus.ota.downloader.DownloadException;
import com.oplus.ota.downloader.DownloadPauseException;

import app.ota.core.FileManager;
import app.prefs.DbHelper;
import app.prefs.DefaultPrefStore;
import app.prefs.PrefManager;
import app.sota.ShelfOtaUtils;
import config.DownloadConfig;
import download.DownloadEventListener;
import download.DownloadManager;
import download.DownloadRequest;
import ota.util.Logger;
import ota.AbUpdateUtils;

import java.io.File;
import java.util.Arrays;

public final class OtaDownloadTask implements OtaDownloadManager.DownloadTask, DownloadEventListener {
    private Context context;
    private DownloadListener listener;

    private DownloadManager downloader;
    /**
     * Path of the file most recently started by downloadNext; onDownloadSuccess reads it again to
     * set permissions, so it only matches the entry that is in flight.
     */
    private File targetFile;

    private PackageListInfo packageInfo;

    /**
     * One config object is reused for the whole task; its thread count is refreshed from
     * preferences before each request.
     */
    private final DownloadConfig downloadConfig;

    public OtaDownloadTask(Context context, PackageListInfo packageInfo, DownloadListener listener) {
        this.packageInfo = packageInfo;
        this.context = context;
        this.listener = listener;

        this.downloadConfig = new DownloadConfig();
        // Falls back to 3 threads when the preference is not set.
        this.downloadConfig.setThreadNum(DefaultPrefStore.getInstance().getIntOrDefault(3, "download_threads_number"));
        this.downloader = DownloadManager.getInstance(context, this.downloadConfig);
    }

    @Override
    public final void run() {
        PackageListInfo packageListInfo = this.packageInfo;
        // An empty package list is reported as FAILED_FILE_DELETE at once, and the downloader is
        // never touched.
        if (packageListInfo.packageNames.size() == 0) {
            packageListInfo.resultCode = DownloadResult.FAILED_FILE_DELETE.getCode();
            ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
            return;
        }
        downloadNext();
    }

    private void downloadNext() {
        String otaWorkPath;
        DownloadConfig downloadConfig = this.downloadConfig;
        DownloadManager downloadManager = this.downloader;
        PackageListInfo packageListInfo = this.packageInfo;
        // Picks the first entry not in state 2. Only onDownloadSuccess sets 2, so entries left at
        // 0 by cancel or at 1 by an interrupted run are started again.
        for (int i = 0; i < packageListInfo.packageNames.size(); i++) {
            if (packageListInfo.downloadStates.get(i).intValue() != 2) {
                try {
                    // pause sets taskState to 4, so a pending pause stops the chain here and
                    // reports the resultCode that pause already wrote.
                    if (packageListInfo.taskState == 4) {
                        ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
                        return;
                    }
                    String urlLocal = packageListInfo.manualUrls.get(i);
                    String urlInternet = packageListInfo.autoUrls.get(i);
                    // With neither URL present there is nothing to request, so the whole task is
                    // reported as FAILED.
                    if (TextUtils.isEmpty(urlLocal) && TextUtils.isEmpty(urlInternet)) {
                        Logger.e("OtaDownloadTask", "please check manual url and auto url not null.");
                        packageListInfo.resultCode = DownloadResult.FAILED.getCode();
                        ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
                        return;
                    }
                    // Whichever URL is missing falls back to the other one
                    if (TextUtils.isEmpty(urlLocal)) {
                        urlLocal = urlInternet;
                    } else if (TextUtils.isEmpty(urlInternet)) {
                        urlInternet = urlLocal;
                    }
                    // Target naming depends on the mode. In the installing-packages layout the
                    // name is package_version plus a suffix chosen by file type; for example
                    // package "a.b", version "12", type 30 gives "a.b_12.apk". Otherwise it is the
                    // download dir plus package name plus ".zip".
                    if (ShelfOtaUtils.hasInstallingPackages()) {
                        String abFileName = packageListInfo.packageNames.get(i) + "_" + packageListInfo.versions.get(i);
                        if (31 == packageListInfo.fileTypes.get(i).intValue()) {
                            // Type 31 files get "_patch"; PatchPackageRunnable.doPatch later
                            // applies type 31 entries from the path stored in filePaths.
                            this.targetFile = new File(FileManager.getSotaDir(), abFileName + "_patch");
                        } else if (30 == packageListInfo.fileTypes.get(i).intValue()) {
                            this.targetFile = new File(FileManager.getSotaDir(), abFileName + ".apk");
                        } else if (40 == packageListInfo.fileTypes.get(i).intValue()) {
                            this.targetFile = new File(FileManager.getSotaDir(), abFileName + ".opex");
                        } else {
                            // An unknown type is reported as FAILED without starting a download.
                            Logger.e("OtaDownloadTask", "apk patch or opex patch file, not support now!");
                            packageListInfo.resultCode = DownloadResult.FAILED.getCode();
                            ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
                            return;
                        }
                    } else {
                        otaWorkPath = FileManager.getDownloadDir() + File.separator + packageListInfo.packageNames.get(i) + ".zip";
                        this.targetFile = new File(otaWorkPath);
                    }
                    Logger.i("OtaDownloadTask", " getAbsolutePath = " + this.targetFile.getAbsolutePath());
                    // Required space is the file size minus bytes already downloaded. For example,
                    // with a 500 MB file, 200 MB already downloaded and 250 MB free, 300 MB is
                    // needed, so FAILED_NO_SPACE is reported. The check is skipped when the target
                    // file already exists.
                    long downloadedSize = DbHelper.getInstance().getDownloadedSize();
                    long availableStorage = OtaCommonUtil.getAvailableStorage(FileManager.getOtaBaseDir());
                    if ((availableStorage < packageListInfo.fileSizes.get(i).longValue() - downloadedSize) && !this.targetFile.exists()) {
                        Logger.i("OtaDownloadTask", " sd card space not enough, require " + packageListInfo.downloadedSizes);
                        packageListInfo.resultCode = DownloadResult.FAILED_NO_SPACE.getCode();
                        ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
                        return;
                    }
                    // The path is stored before the download starts, so reset and the patch step
                    // can find the file even if the download stops partway.
                    packageListInfo.filePaths.set(i, this.targetFile.getAbsolutePath());
                    boolean allowAutoDownload = DefaultPrefStore.getInstance().getBooleanOrDefault("auto_download", false);
                    int supportMobile = DefaultPrefStore.getInstance().getIntOrDefault(-1, "support_mobile");
                    DownloadRequest.DownloadRequestBuilder requestBuilder = new DownloadRequest.DownloadRequestBuilder(packageListInfo.downloadIds.get(i), urlLocal, urlInternet, packageListInfo.filePaths.get(i), packageListInfo.md5List.get(i), packageListInfo.fileSizes.get(i).longValue(), packageListInfo.fileTypes.get(i).intValue());
                    requestBuilder.setListener(this);
                    requestBuilder.setAutoDownload(allowAutoDownload);
                    // Resume is allowed only when support_mobile is exactly 0; the default of -1
                    // disables it.
                    requestBuilder.setAllowResume(supportMobile == 0);
                    DownloadRequest request = requestBuilder.build();
                    int threadNum = DefaultPrefStore.getInstance().getIntOrDefault(3, "download_threads_number");
                    downloadConfig.setThreadNum(threadNum);
                    // The manager's config is replaced only when the preferred thread count
                    // differs from the one it already uses.
                    if (threadNum != downloadManager.getConfig().getThreadNum()) {
                        downloadManager.updateConfig(downloadConfig);
                        Logger.d("OtaDownloadTask", "update thread num:" + threadNum);
                    }
                    // taskState 2 is what cancel checks to decide between pausing the downloader
                    // and reporting directly, so it must be set before startDownload.
                    packageListInfo.downloadStates.set(i, 1);
                    packageListInfo.taskState = 2;
                    downloadManager.startDownload(request);
                    // Only one request is in flight at a time; the next entry is started from
                    // onDownloadSuccess, not by this loop.
                    return;
                } catch (Exception e) {
                    Logger.d("OtaDownloadTask", "Download exception" + e.toString());
                    packageListInfo.resultCode = DownloadResult.FAILED.getCode();
                    ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
                    return;
                }
            }
        }
        // Reached only when every entry is in state 2, i.e. after the last onDownloadSuccess.
        packageListInfo.resultCode = DownloadResult.SUCCESS.getCode();
        ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
    }

    @Override
    public final void pause(boolean isAutoJob) {
        PackageListInfo packageListInfo = this.packageInfo;
        // resultCode is written before the downloader is paused so that onPaused sees a pause code
        // and does not overwrite it.
        if (isAutoJob) {
            Logger.d("OtaDownloadTask", "pause is due to job!");
            packageListInfo.resultCode = DownloadResult.PAUSED_AUTO_JOB.getCode();
        } else {
            Logger.d("OtaDownloadTask", "pause is due to other!");
            packageListInfo.resultCode = DownloadResult.PAUSED_MANUAL.getCode();
        }
        packageListInfo.taskState = 4;
        this.downloader.pause();
    }

    @Override
    public final void cancel() {
        Logger.d("OtaDownloadTask", "receive cancel request");

        PackageListInfo packageListInfo = this.packageInfo;
        // Every entry goes back to state 0 with size 0, so a later downloadNext would start again
        // from the first entry.
        for (int i = 0; i < packageListInfo.downloadStates.size(); i++) {
            packageListInfo.downloadStates.set(i, 0);
            packageListInfo.downloadedSizes.set(i, 0L);
        }
        packageListInfo.resultCode = DownloadResult.CANCELED.getCode();
        // While a download is running, reporting is left to onPaused, which keeps the CANCELED
        // code; otherwise the result is reported here.
        if (packageListInfo.taskState == 2) {
            // During downloading
            this.downloader.pause();
        } else {
            ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
        }
    }

    @Override
    public final PackageListInfo getCurrentPackageInfo() {
        return this.packageInfo;
    }

    @Override
    public final void reset() {
        // Download records are removed by id first; then any file at a recorded path is deleted. A
        // failure on one file is logged and the loop continues with the rest.
        for (int i = 0; i < this.packageInfo.packageNames.size(); i++) {
            String downLoadID = this.packageInfo.downloadIds.get(i);
            this.downloader.removeById(downLoadID);
        }
        for (int i = 0; i < this.packageInfo.filePaths.size(); i++) {
            try {
                File file = new File(this.packageInfo.filePaths.get(i));
                if (file.exists()) {
                    boolean result = file.delete();
                    Logger.d("OtaDownloadTask", "delete downloaded file " + this.packageInfo.filePaths + ", result=" + result);
                }
            } catch (Exception e) {
                Logger.d("OtaDownloadTask", "error occur while cleaning files:" + e.getMessage());
            }
        }

    }

    @Override
    public final void onPaused(DownloadPauseException e) {
        Logger.d("OtaDownloadTask", "onPaused: " + e);
        PackageListInfo packageListInfo = this.packageInfo;
        // A code already set by pause or cancel wins. Otherwise the pause exception's code is
        // kept, or PAUSED_OTHER is used when there is no exception. The result is reported in
        // every case.
        if (packageListInfo.resultCode != DownloadResult.PAUSED_AUTO_JOB.getCode() && packageListInfo.resultCode != DownloadResult.PAUSED_MANUAL.getCode() && packageListInfo.resultCode != DownloadResult.CANCELED.getCode()) {
            if (e != null) {
                // Takes the first DownloadResult whose code equals the exception's code and stores
                // that code.
                packageListInfo.resultCode = Arrays.stream(DownloadResult.values()).filter(result -> result.getCode() == e.getCode()).findFirst().get().getCode();
            } else {
                packageListInfo.resultCode = DownloadResult.PAUSED_OTHER.getCode();
            }
        }
        ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
    }

    @Override
    public final void onDownloadFailed(DownloadException e, String str, String str2) {
        PackageListInfo packageListInfo = this.packageInfo;
        if (e != null) {
            Logger.e("OtaDownloadTask", "onDownloadFailed: " + e.toString() + "   " + e.getCode());
            e.printStackTrace();
            // Same code lookup as in onPaused; a null exception falls back to plain FAILED.
            packageListInfo.resultCode = Arrays.stream(DownloadResult.values()).filter(result -> result.getCode() == e.getCode()).findFirst().get().getCode();
        } else {
            packageListInfo.resultCode = DownloadResult.FAILED.getCode();
        }
        // The first unfinished entry is the one downloadNext started, so the error text goes
        // there, plus the actual MD5 when the failure is an MD5 mismatch. The result is reported
        // once either way.
        for (int i = 0; i < packageListInfo.packageNames.size(); i++) {
            if (packageListInfo.downloadStates.get(i).intValue() != 2) {
                packageListInfo.downloadErrors.set(i, str);
                if (packageListInfo.resultCode == DownloadResult.FAILED_MD5_MISMATCH_ERROR.getCode()) {
                    packageListInfo.actualMd5List.set(i, str2);
                }
                ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
                return;
            }
        }
        ((OtaDownloadManager) this.listener).startDownload(packageListInfo);
    }

    @Override
    public final void onDownloadSuccess(String str) {
        PackageListInfo packageListInfo = this.packageInfo;

        Logger.d("OtaDownloadTask", "onDownloadSuccess:" + str);

        try {
            // Finds the first entry not yet in state 2, which is the one just downloaded.
            int i = 0;
            while (true) {
                if (i < packageListInfo.packageNames.size()) {
                    if (packageListInfo.downloadStates.get(i).intValue() != 2) {
                        // The size is set to the full file size and listeners are notified before
                        // the state changes to 2, so the update shows 100% progress on an entry
                        // still in state 1.
                        packageListInfo.downloadedSizes.set(i, packageListInfo.fileSizes.get(i));
                        ((OtaDownloadManager) this.listener).notifyDownloadResult(packageListInfo);
                        packageListInfo.downloadStates.set(i, 2);
                        if (ShelfOtaUtils.hasInstallingPackages()) {
                            // Permissions are set only in the installing-packages layout, where
                            // targetFile lies under the sota dir.
                            AbUpdateUtils.setFilePermissions(this.targetFile);
                        }
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
            // Copies the thread count (default 3) from another preference key into
            // download_threads_number, which downloadNext reads for the next file.
            int threadNum = new PrefManager(this.context, 0).getIntOrDefault(3, "key_download_threads_number");
            DefaultPrefStore.getInstance().putInt2(threadNum, "download_threads_number");
            // Continues the chain: this starts the next unfinished entry or reports SUCCESS.
            downloadNext();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDownloadProgress(String str, long j, long j2, String str2) {
        Logger.d("OtaDownloadTask", "downloading: downloadSize: " + j + " totalSize: " + j2 + " speed: " + str2);
        PackageListInfo packageListInfo = this.packageInfo;
        for (int i = 0; i < packageListInfo.packageNames.size(); i++) {
            // Progress is matched to an entry by download id; callbacks with an unknown id are
            // ignored.
            if (packageListInfo.downloadIds.get(i).equals(str)) {
                packageListInfo.downloadedSizes.set(i, j);
                ((OtaDownloadManager) this.listener).notifyDownloadResult(packageListInfo);
                return;
            }
        }
    }
}
