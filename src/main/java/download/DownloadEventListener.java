package download;

import com.oplus.ota.downloader.DownloadException;
import com.oplus.ota.downloader.DownloadPauseException;

/**
 * Told on the main thread how a download request goes: progress, pause, failure or success.
 */
public interface DownloadEventListener {
    void onDownloadProgress(String downloadId, long progress, long totalSize, String speed);

    /**
     * A pause is reported apart from failures, with its own exception type.
     */
    void onPaused(DownloadPauseException e);

    /**
     * Besides the exception, a piece summary and an MD5 are passed.
     */
    void onDownloadFailed(DownloadException e, String pieceSummary, String realMd5);

    void onDownloadSuccess(String downloadId);
}
