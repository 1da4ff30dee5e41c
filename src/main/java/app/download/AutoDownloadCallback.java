package app.download;

/**
 * Lets the download manager end the auto-download job when the download is cancelled, paused or
 * has stopped.
 */
public interface AutoDownloadCallback {
    void cancelAutoDownload();

    /**
     * For a download that has stopped, as opposed to one cancelled or paused.
     */
    void onAutoDownloadInterrupted();

    void pauseAutoDownload();
}
