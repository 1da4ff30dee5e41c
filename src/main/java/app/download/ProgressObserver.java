package app.download;

import com.oplus.ota.db.PackageListInfo;

/**
 * Observes the download state of the update packages (the update service registers itself).
 */
public interface ProgressObserver {
    /**
     * Called with the package whose download state has changed.
     */
    void handleDownloadStatus(PackageListInfo packageListInfo);
}
