/*
 * Matches a DownloadResult to a DownloadException when the result's mCode equals the exception's
 * getCode(), so it can filter DownloadResult values.
 */
package app.download;

import com.oplus.ota.download.DownloadResult;
import com.oplus.ota.downloader.DownloadException;

import java.util.function.Predicate;

public final class DownloadExceptionPredicate implements Predicate {

    public final DownloadException exception;

    public DownloadExceptionPredicate(DownloadException downloadException) {
        this.exception = downloadException;
    }

    @Override
    public final boolean test(Object obj) {
        // Each tested element is cast to DownloadResult, so any other type throws
        // ClassCastException.
        return ((DownloadResult) obj).mCode == this.exception.getCode();
    }
}
