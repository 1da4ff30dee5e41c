/*
 * Matches a DownloadResult to a DownloadPauseException when mCode equals getCode(); as a raw
 * Predicate, every tested object must be a DownloadResult or the cast throws.
 */
package app.download;

import com.oplus.ota.download.DownloadResult;
import com.oplus.ota.downloader.DownloadPauseException;

import java.util.function.Predicate;

public final class PauseExceptionPredicate implements Predicate {

    public final DownloadPauseException pauseException;

    public PauseExceptionPredicate(DownloadPauseException downloadPauseException) {
        this.pauseException = downloadPauseException;
    }

    @Override
    public final boolean test(Object obj) {
        return ((DownloadResult) obj).mCode == this.pauseException.getCode();
    }
}
