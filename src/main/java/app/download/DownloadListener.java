package app.download;

import com.oplus.ota.db.PackageListInfo;

/**
 * Receives the outcome and the progress of a package download task.
 */
public interface DownloadListener {
    void startDownload(PackageListInfo packageListInfo);

    /**
     * Called with the package's info once its download task has ended.
     */
    void notifyDownloadResult(PackageListInfo packageListInfo);
}
