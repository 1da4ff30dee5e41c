/*
 * Selects the DownloadResult whose mCode equals a package's resultCode; startDownload filters
 * DownloadResult.values() with it and takes the first match.
 */
package app.download;

import com.oplus.ota.db.PackageListInfo;
import com.oplus.ota.download.DownloadResult;

import java.util.function.Predicate;

public final class PackageResultMatcher implements Predicate {

    public final PackageListInfo packageInfo;

    public PackageResultMatcher(PackageListInfo packageListInfo) {
        this.packageInfo = packageListInfo;
    }

    @Override
    public final boolean test(Object obj) {
        return ((DownloadResult) obj).mCode == this.packageInfo.resultCode;
    }
}
