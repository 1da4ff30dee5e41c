package app.download2;

/**
 * Told by a DownloadTask when its download has ended, so the owner can let the next one start.
 */
public interface DownloadCallback {
    void onSuccess(DownloadInfo downloadInfo);

    /**
     * This also ends the download, so the owner may start the next one.
     */
    void onFailure(DownloadInfo downloadInfo);
}
