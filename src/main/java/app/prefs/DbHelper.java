/*
 * Reads and writes rows of a package list through the content provider at
 * PackageListContract.CONTENT_URI, filtering most queries by the integer type column. init must
 * run once with a Context before getInstance returns anything but null, and each method then
 * reaches the provider through that stored context's ContentResolver. The list getters share one
 * projection and fillPackageList, which appends every row into the parallel lists of a
 * PackageListInfo. The size getters sum one column, and the space getters scale those sums.
 * Updates match rows by md5, deletes match by id or type, and inserts skip rows without a version
 * name.
 */
package app.prefs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.oplus.ota.db.PackageListInfo;

import ota.util.Logger;
/**
 * DbHelper is focused information stored in db.
 */

public final class DbHelper {
    private static final String TAG = "DbHelper";

    /**
     * Column order is positional: fillPackageList reads index 1 as package_name through index 21
     * as patch_fail_reason, so adding, removing or reordering an entry here must be mirrored
     * there. Index 0, the _ID column, is fetched but never read.
     */
    private static final String[] projection = new String[]{
            PackageListContract._ID,
            "package_name",
            "version_name",
            "type",
            "size",
            "md5",
            "url",
            "active_url",
            "download_state",
            "downloaded_size",
            "path",
            "id",
            "streaming_property_files",
            "streaming_extra_params",
            "streaming_properties",
            "apk_sota_name",
            "apk_sota_version",
            "apk_request_version",
            "size_all",
            "md5_all",
            "patch_result",
            "patch_fail_reason"
    };

    /**
     * Each two-column projection below puts _ID at index 0 and the wanted column at index 1, which
     * is why the readers call getLong(1) or getInt(1).
     */
    private static final String[] downloadedSizeColumns = new String[]{
            PackageListContract._ID,
            "downloaded_size"
    };

    private static final String[] sizeColumns = new String[]{
            PackageListContract._ID,
            "size"
    };

    private static final String[] sizeAllColumns = new String[]{
            PackageListContract._ID,
            "size_all"
    };

    private static final String[] typeColumns = new String[]{
            PackageListContract._ID,
            "type"
    };

    /**
     * Set once inside init and never changed afterwards; every query and write gets its
     * ContentResolver from it.
     */
    private Context context;

    /**
     * volatile makes the fully built helper visible to other threads as soon as the double-checked
     * init assigns it.
     */
    private static volatile DbHelper instance;

    /**
     * Returns null until init has run.
     */
    public static DbHelper getInstance() {
        return instance;
    }

    /**
     * Only the first call takes effect; later calls keep the first context even if they pass a
     * different one.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    // The helper is built and given its context in a local first, so instance is
                    // published only after context is set, and a thread that sees a non-null
                    // instance also sees its context.
                    DbHelper temp = new DbHelper();
                    temp.context = context;
                    instance = temp;
                }
            }
        }
    }

    /**
     * Insert data into table if version_name is not empty.
     */
    public void insert2(ContentValues values) {
        // The cast expects version_name to be stored as a String, and a value of another type
        // throws ClassCastException. A missing key gives null and skips the insert, as an empty
        // string does.
        String versionName = (String) values.get("version_name");
        if (versionName == null || "".equals(versionName)) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        cr.insert(PackageListContract.CONTENT_URI, values);
    }

    /**
     * Delete packages of types 0/1/11/20/30/31/40/41 from table.
     */
    public void cleanDatabase() {
        Logger.info(TAG, "cleanDataBase!");
        ContentResolver cr = context.getContentResolver();
        // The clause lists the same eight types that getDownloadedSize, getTotalSize and the
        // clearing branch of updateState use; selection args are null because the clause has no
        // placeholders.
        cr.delete(PackageListContract.CONTENT_URI,
                "type=0 or type=1 or type=11 or type=20 or type=30 or type=31 or type=40 or type=41", null);
    }

    /**
     * Appends one entry to every list of info per row, in cursor order, so entries at the same
     * index across the lists describe the same row. The two reserved lists get an empty string
     * because no column backs them. A null cursor leaves info untouched, and the cursor is closed
     * here in every case, so callers must not use it afterwards.
     */
    private static void fillPackageList(Cursor cursor, PackageListInfo info) {
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    info.packageNames.add(cursor.getString(1));
                    info.versionNames.add(cursor.getString(2));
                    info.types.add(cursor.getInt(3));
                    info.sizes.add(cursor.getLong(4));
                    info.md5s.add(cursor.getString(5));
                    info.reservedValues.add("");
                    info.urls.add(cursor.getString(6));
                    info.activeUrls.add(cursor.getString(7));
                    info.downloadStates.add(cursor.getInt(8));
                    info.downloadedSizes.add(cursor.getLong(9));
                    info.paths.add(cursor.getString(10));
                    info.ids.add(cursor.getString(11));
                    info.streamingPropertyFiles.add(cursor.getString(12));
                    info.streamingExtraParams.add(cursor.getString(13));
                    info.streamingProperties.add(cursor.getString(14));
                    info.reservedStreamingValues.add("");
                    info.apkSotaNames.add(cursor.getString(15));
                    info.apkSotaVersions.add(cursor.getString(16));
                    info.apkRequestVersions.add(cursor.getString(17));
                    info.allSizes.add(cursor.getLong(18));
                    info.allMd5s.add(cursor.getString(19));
                    info.patchResults.add(cursor.getInt(20));
                    info.patchFailReasons.add(cursor.getString(21));
                }
            } finally {
                // Closing in finally frees the cursor even if a getter throws mid-row; that
                // exception then propagates to the caller.
                cursor.close();
            }
        }
    }

    /**
     * Get all update package list info from db: type 11 first, then type 20, then types 0/1/30/31/40/41.
     */
    public PackageListInfo getAllUpdatePackageList() {
        PackageListInfo info = new PackageListInfo();
        // Returns null rather than an empty info when no context is set, so callers must check for
        // null.
        if (context == null) {
            Logger.debug(TAG, "the context is null");
            return null;
        }
        Logger.debug(TAG, "getAllUpdatePackageListInfo");
        ContentResolver cr = context.getContentResolver();
        // Three separate queries are appended into one info to give the grouped order. No sort
        // order is passed, so rows within each group come in whatever order the provider returns
        // them.
        fillPackageList(cr.query(PackageListContract.CONTENT_URI, projection, "type=11", null, null), info);
        fillPackageList(cr.query(PackageListContract.CONTENT_URI, projection, "type=20", null, null), info);
        fillPackageList(cr.query(PackageListContract.CONTENT_URI, projection,
                "type=0 or type=1 or type=30 or type=31 or type=40 or type=41", null, null), info);
        return info;
    }

    /**
     * Get update package list info of types 0/1/30/31/40/41 from db, ordered by size.
     */
    public PackageListInfo getUpdatePackageList() {
        PackageListInfo info = new PackageListInfo();
        if (context == null) {
            Logger.debug(TAG, "the context is null");
            return null;
        }
        Logger.debug(TAG, "getUpdatePackageListInfo");
        ContentResolver cr = context.getContentResolver();
        // The fifth argument, "size", is the sort order handed to the provider, so rows arrive
        // ordered by that column instead of in the provider's default order.
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, projection,
                "type=0 or type=1 or type=30 or type=31 or type=40 or type=41", null, "size");
        fillPackageList(cursor, info);

        return info;
    }

    /**
     * Get opex update package list info from db, only type 20 should be returned.
     */
    public PackageListInfo getOpexPackageList() {
        PackageListInfo info = new PackageListInfo();
        if (context == null) {
            Logger.debug(TAG, "getOpexPackageListInfo the context is null");
            return null;
        }
        Logger.debug(TAG, "getOpexPackageListInfo");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, projection, "type=20", null, null);
        fillPackageList(cursor, info);
        return info;
    }

    /**
     * Get sota opex update package list info from db, only type 40/41 should be returned.
     */
    public PackageListInfo getSotaOpexUpdatePackageList() {
        if (context == null) {
            Logger.debug(TAG, "getSotaOpexUpdatePackageListInfo the context is null");
            return null;
        }
        PackageListInfo info = new PackageListInfo();
        Logger.debug(TAG, "getSotaOpexUpdatePackageListInfo");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, projection, "type=40 or type=41", null, null);
        fillPackageList(cursor, info);
        return info;
    }

    /**
     * Get package list info from db whose id is equal to input.
     */
    public PackageListInfo getPackageById(String id) {
        PackageListInfo info = new PackageListInfo();
        if (context == null) {
            Logger.debug(TAG, "getPackageWithId the context is null");
            return null;
        }
        Logger.debug(TAG, "getOpexPackageListInfo");
        ContentResolver cr = context.getContentResolver();
        // The id is bound through the ? placeholder instead of being spliced into the clause; if
        // several rows share the id, all of them are appended.
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, projection,
                "id=?", new String[]{String.valueOf(id)}, null);
        fillPackageList(cursor, info);
        return info;
    }

    /**
     * Get update type from db: 0 or 1 if such a package is found, else the last type read, or -1 if none.
     */
    public int getUpdateType() {
        // -1 stays the result when the cursor is null or has no rows.
        int type = -1;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, typeColumns,
                "type=0 or type=1 or type=30 or type=31 or type=40 or type=41", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    type = cursor.getInt(1);
                    // Returning inside try still runs the finally block, so the cursor is closed
                    // on the early exit. Example: rows typed 30, 1, 40 return 1 at the second row,
                    // while rows typed 30, 40 return 40, the last one read.
                    if (type == 0 || type == 1) {
                        return type;
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return type;
    }

    /**
     * Get total downloaded size from db.
     */
    public long getDownloadedSize() {
        // Sums downloaded_size over all eight package types, and gives 0 when the cursor is null
        // or empty.
        long size = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, downloadedSizeColumns,
                "type=0 or type=1 or type=11 or type=20 or type=30 or type=31 or type=40 or type=41",
                null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    size += cursor.getLong(1);
                }
            } finally {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Get total size of all packages from db.
     */
    public long getTotalSize() {
        // Same sum as getDownloadedSize but over the size column; this is the value
        // getRequiredSpace scales.
        long size = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, sizeColumns,
                "type=0 or type=1 or type=11 or type=20 or type=30 or type=31 or type=40 or type=41",
                null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    size += cursor.getLong(1);
                }
            } finally {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Get total size of SOTA packages from db.
     */
    public long getSotaTotalSize() {
        long size = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, sizeColumns,
                "type=30 or type=31 or type=40 or type=41",
                null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    size += cursor.getLong(1);
                }
            } catch (Exception e) {
                // An exception while reading is logged and swallowed, so the partial sum gathered
                // before it is kept.
                Logger.debug(TAG, "getSotaTotalSize exception" + e.toString());
            } finally {
                cursor.close();
            }
        }
        // Type 31 rows contribute both their size above and their size_all here. Example: a type
        // 31 row with size 100 and size_all 500, plus a type 40 row with size 200, gives 100 + 200
        // + 500 = 800.
        size += getSotaPatchTotalSize();
        return size;
    }

    /**
     * Get total size of SOTA patch packages from db.
     */
    public long getSotaPatchTotalSize() {
        long size = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(PackageListContract.CONTENT_URI, sizeAllColumns, "type=31", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    size += cursor.getLong(1);
                }
            } catch (Exception e) {
                Logger.debug(TAG, "getSotaPatchTotalSize exception" + e.toString());
            } finally {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Get space needed to install the update packages: 1.2 times their total size.
     */
    public long getRequiredSpace() {
        // The long total is widened to double, multiplied, and the cast truncates toward zero: a
        // total of 1000 gives 1200, and 7 gives 8.4, truncated to 8.
        return (long) (getTotalSize() * 1.2d);
    }

    /**
     * Get space needed to install the shelf (SOTA) packages: 1.2 times their total size.
     */
    public long getShelfRequiredSpace() {
        // Same scaling as getRequiredSpace, applied to getSotaTotalSize, which already includes
        // the size_all of type 31 rows.
        return (long) (getSotaTotalSize() * 1.2d);
    }

    /**
     * Update a package in db by its md5.
     */
    public void updateByMd5(ContentValues values) {
        ContentResolver cr = context.getContentResolver();
        // String.valueOf turns whatever object is stored under md5 into text, so a non-String
        // value still matches by its string form. The md5 entry itself is also written back as
        // part of values.
        cr.update(PackageListContract.CONTENT_URI, values,
                "md5=?", new String[]{String.valueOf(values.get("md5"))});
    }

    /**
     * Update a package in db by its md5.
     */
    public void updateByMd5Args(ContentValues values) {
        ContentResolver cr = context.getContentResolver();
        // Unlike updateByMd5, the cast requires md5 to be stored as a String and throws
        // ClassCastException otherwise. Every row carrying that md5 is updated, not only the
        // first.
        String[] arg = new String[]{(String) values.get("md5")};
        cr.update(PackageListContract.CONTENT_URI, values, "md5=?", arg);
    }

    /**
     * Update a package in db by its md5, or reset download state and downloaded size of all packages if needClear.
     */
    public void updateState(ContentValues values, boolean needClear) {
        ContentResolver cr = context.getContentResolver();
        // When needClear is true, values is ignored and every row of the eight types has
        // download_state reset to 0 and downloaded_size to 0, so getDownloadedSize then returns 0.
        if (needClear) {
            ContentValues value = new ContentValues();
            value.put("download_state", 0);
            value.put("downloaded_size", 0L);
            cr.update(PackageListContract.CONTENT_URI, value,
                    "type=0 or type=1 or type=11 or type=20 or type=30 or type=31 or type=40 or type=41",
                    null);
        } else {
            String[] md5 = new String[]{(String) values.get("md5")};
            cr.update(PackageListContract.CONTENT_URI, values, "md5=?", md5);
        }
    }

    /**
     * Remove record of a package by id available in db.
     */
    public void removePackage(String id) {
        // Any exception from the delete, including one raised because context is null, is logged
        // instead of thrown to the caller. An id that matches no row deletes nothing.
        try {
            ContentResolver cr = context.getContentResolver();
            cr.delete(PackageListContract.CONTENT_URI, "id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Logger.error(TAG, "remove type failed: " + e);
        }
    }

    /**
     * Remove records of type 11 packages.
     */
    public void removeType11Packages() {
        // As in removePackage, an exception is logged instead of thrown. Type 11 rows are the ones
        // getAllUpdatePackageList lists first.
        try {
            ContentResolver cr = context.getContentResolver();
            cr.delete(PackageListContract.CONTENT_URI, "type=11", null);
        } catch (Exception e) {
            Logger.error(TAG, "remove type failed: " + e.toString());
        }
    }
}
