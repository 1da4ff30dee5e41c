package app.prefs;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content uri of the package list table.
 */
public final class PackageListContract implements BaseColumns {
    /**
     * Every query, update and delete in DbHelper goes through this one uri.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.oplus.ota/pkgList");
}
