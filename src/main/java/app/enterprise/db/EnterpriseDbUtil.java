/*
 * Static helpers that read and write the patch table through the content resolver at
 * EnterpriseContentProvider.CONTENT_URI rather than opening the database directly. Every reader
 * queries all rows and lets each later row overwrite the value taken from the one before. Each
 * returns a default (empty string, 0 or a fresh EnterpriseDownloadInfo) when the cursor is null or
 * empty, and closes the cursor on both the normal and the throwing path. Every setter writes a
 * single column through an update with no selection arguments, while saveQueryInfo inserts a row
 * and clearData deletes rows after clearing a preference flag.
 */
package app.enterprise.db;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.ota.enterprise.db.EnterpriseContentProvider;
import com.oplus.ota.enterprise.download.EnterpriseDownloadInfo;

import ota.enterprise.EnterprisePrefs;

import ota.util.LogMessageBuilder;
import ota.util.Logger;
public final class EnterpriseDbUtil {
    /**
     * Order matters because getDownloadInfo reads by position: index 1 is packageUrl through index
     * 5 localPkgPath, and _id at index 0 is selected but never read.
     */
    private static final String[] DOWNLOAD_COLUMNS = {"_id", "packageUrl", "packageMd5", "downloadedSize", "packageSize", "localPkgPath"};
    /**
     * Same order as the CREATE TABLE in EnterpriseDbHelper; printTable reads positions 1 to 15, so
     * reordering or inserting a name here shifts every logged label.
     */
    private static final String[] ALL_COLUMNS = {"_id", "orderName", "createTime", "packageSize", "rollbackAble", "packageUrl", "packageMd5", "updateString", "privicyPolicy", "version", "localVersion", "downloadedSize", "totalSize", "otaState", "localPkgPath", "downloadStateReason"};

    public static void clearData(Context context) {
        Logger.log("EnterpriseDBUtil", "deleteItem");
        // Clearing the data answers a pending clear-data-and-query-again request, so its flag is
        // removed (before the delete) and later downloads are accepted again.
        new EnterprisePrefs(context).removeKey("clear_data_query_again");
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        context.getContentResolver().delete(uri, "", null);
    }

    public static EnterpriseDownloadInfo getDownloadInfo(Context context) {
        EnterpriseDownloadInfo info = new EnterpriseDownloadInfo();
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, DOWNLOAD_COLUMNS, "", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    info.url = cursor.getString(1);
                    info.packageMd5 = cursor.getString(2);
                    // downloadedSize is the value stored by setDownloadProcess.
                    info.downloadedSize = cursor.getLong(3);
                    // info.totalSize is filled from packageSize (position 4), not from the
                    // totalSize column, so setPackageSize, not setTotalSize, changes what callers
                    // see here.
                    info.totalSize = cursor.getLong(4);
                    info.filePath = cursor.getString(5);
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }

    /**
     * Range is suppressed because getColumnIndex returns -1 for a name missing from the result.
     * The null projection asks for every column, so the name lookup is what picks the field.
     */
    @SuppressLint({"Range"})
    public static String getDownloadUrl(Context context) {
        Logger.d("EnterpriseDBUtil", "getDownloadUrl");
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        String downloadUrl = "";
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    downloadUrl = cursor.getString(cursor.getColumnIndex("packageUrl"));
                    Logger.d("EnterpriseDBUtil", "getDownloadUrl");
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return downloadUrl;
    }

    /**
     * Reads the version column, the same field printTable logs under the label newVersion.
     */
    @SuppressLint({"Range"})
    public static String getNewVersion(Context context) {
        Logger.d("EnterpriseDBUtil", "getNewVersion");
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        String newVersion = "";
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    newVersion = cursor.getString(cursor.getColumnIndex("version"));
                    Logger.d("EnterpriseDBUtil", "getNewVersion");
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return newVersion;
    }

    @SuppressLint({"Range"})
    public static int getOtaState(Context context) {
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        // Starts at 0, the column's default in EnterpriseDbHelper, so an empty table and a row
        // whose state was never set both yield 0.
        int otaState = 0;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    otaState = cursor.getInt(cursor.getColumnIndex("otaState"));
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        LogMessageBuilder.logValue("getOTAState = ", otaState, "EnterpriseDBUtil");
        return otaState;
    }

    /**
     * Same value as getOtaState, including its log line; both names read the otaState column.
     */
    public static int getUpdateState(Context context) {
        return getOtaState(context);
    }

    @SuppressLint({"Range"})
    public static long getPackageSize(Context context) {
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        // A null or empty cursor leaves 0, matching the column default, so a missing row reads as
        // a zero-size package.
        long packageSize = 0;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    packageSize = cursor.getLong(cursor.getColumnIndex("packageSize"));
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Logger.d("EnterpriseDBUtil", "getPackageSize = " + packageSize);
        return packageSize;
    }

    /**
     * The column is spelled privicyPolicy here and in the schema; any other spelling gets -1 from
     * getColumnIndex.
     */
    @SuppressLint({"Range"})
    public static String getPrivicyPolicy(Context context) {
        Logger.d("EnterpriseDBUtil", "getPrivicyPolicy");
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        String privicyPolicy = "";
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    privicyPolicy = cursor.getString(cursor.getColumnIndex("privicyPolicy"));
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return privicyPolicy;
    }

    /**
     * Logs every row, each framed by start and end markers that carry the zero-based row counter
     * i.
     */
    public static void printTable(Context context) {
        Logger.d("EnterpriseDBUtil", "printTable");
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, ALL_COLUMNS, "", null, null);
        if (cursor != null) {
            int i = 0;
            try {
                while (cursor.moveToNext()) {
                    Logger.d("EnterpriseDBUtil", "\n===================start====================== " + i);
                    StringBuilder sb = new StringBuilder();
                    sb.append("orderName = ");
                    sb.append(cursor.getString(1));
                    sb.append("\n");
                    sb.append("createTime = ");
                    sb.append(cursor.getString(2));
                    sb.append("\n");
                    sb.append("packageSize = ");
                    sb.append(cursor.getLong(3));
                    sb.append("\n");
                    sb.append("rollbackAble = ");
                    sb.append(cursor.getString(4));
                    sb.append("\n");
                    sb.append("packageUrl = ");
                    sb.append(cursor.getString(5));
                    sb.append("\n");
                    sb.append("packageMd5 = ");
                    sb.append(cursor.getString(6));
                    sb.append("\n");
                    sb.append("updateString = ");
                    sb.append(cursor.getString(7));
                    sb.append("\n");
                    sb.append("privicyPolicy = ");
                    sb.append(cursor.getString(8));
                    sb.append("\n");
                    sb.append("newVersion = ");
                    // Position 9 is the version column, printed under the label newVersion.
                    sb.append(cursor.getString(9));
                    sb.append("\n");
                    sb.append("localVersion = ");
                    sb.append(cursor.getString(10));
                    sb.append("\n");
                    sb.append("downloadedSize = ");
                    sb.append(cursor.getLong(11));
                    sb.append("\n");
                    sb.append("totalSize = ");
                    sb.append(cursor.getLong(12));
                    sb.append("\n");
                    sb.append("otaState = ");
                    sb.append(cursor.getInt(13));
                    sb.append("\n");
                    sb.append("localPkgPath = ");
                    sb.append(cursor.getString(14));
                    sb.append("\n");
                    sb.append("downloadStateReason = ");
                    sb.append(cursor.getInt(15));
                    Logger.d("EnterpriseDBUtil", sb.toString());
                    Logger.d("EnterpriseDBUtil", "\n====================end=====================");
                    i++;
                }
            } catch (Throwable th) {
                cursor.close();
                throw th;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * A row without an orderName, or with an empty one, is dropped without an insert. For example,
     * ContentValues lacking the key gives null from get and returns early. If the key is present,
     * its value must be a String, or the cast throws ClassCastException.
     */
    public static void saveQueryInfo(Context context, ContentValues info) {
        Logger.log("EnterpriseDBUtil", "saveQueryInfo");
        if (((String) info.get("orderName")) == null || "".equals(info.get("orderName"))) {
            return;
        }
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        context.getContentResolver().insert(uri, info);
    }

    /**
     * The arguments come as (reason, context), unlike most setters, which take the context first;
     * setOtaState uses this order too.
     */
    public static void setDownloadPauseReason(int downloadStateReason, Context context) {
        Logger.d("EnterpriseDBUtil", "setDownloadPauseReason");
        ContentValues values = new ContentValues();
        values.put("downloadStateReason", Integer.valueOf(downloadStateReason));
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        context.getContentResolver().update(uri, values, "", null);
    }

    /**
     * The value is stored under downloadedSize, which getDownloadInfo returns as downloadedSize.
     */
    public static void setDownloadProcess(Context context, long process) {
        Logger.d("EnterpriseDBUtil", "setDownloadProcess");
        ContentValues values = new ContentValues();
        values.put("downloadedSize", Long.valueOf(process));
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        context.getContentResolver().update(uri, values, "", null);
    }

    /**
     * The path written here comes back as EnterpriseDownloadInfo.filePath from getDownloadInfo.
     */
    public static void setLocalPkgPath(Context context, String localPkgPath) {
        Logger.d("EnterpriseDBUtil", "setLocalPkgPath");
        ContentValues values = new ContentValues();
        values.put("localPkgPath", localPkgPath);
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        context.getContentResolver().update(uri, values, "", null);
    }

    public static void setOtaState(int otaState, Context context) {
        Logger.d("EnterpriseDBUtil", "setOTAState = " + otaState);
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("otaState", Integer.valueOf(otaState));
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        // The selection here is null, where the other setters pass an empty string.
        contentResolver.update(uri, values, null, null);
    }

    /**
     * This also changes EnterpriseDownloadInfo.totalSize, since getDownloadInfo reads that field
     * from packageSize.
     */
    public static void setPackageSize(Context context, long packageSize) {
        Logger.d("EnterpriseDBUtil", "setPackageSize");
        ContentValues values = new ContentValues();
        values.put("packageSize", Long.valueOf(packageSize));
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        context.getContentResolver().update(uri, values, "", null);
    }

    /**
     * Writes the text that getPrivicyPolicy returns.
     */
    public static void setPrivicyPolicy(Context context, String privicyPolicy) {
        Logger.d("EnterpriseDBUtil", "setPrivicyPolicy");
        ContentValues values = new ContentValues();
        values.put("privicyPolicy", privicyPolicy);
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        context.getContentResolver().update(uri, values, "", null);
    }

    /**
     * Only printTable reads totalSize back; getDownloadInfo takes its total from packageSize
     * instead.
     */
    public static void setTotalSize(Context context, long totalSize) {
        Logger.d("EnterpriseDBUtil", "setTotalSize");
        ContentValues values = new ContentValues();
        values.put("totalSize", Long.valueOf(totalSize));
        Uri uri = EnterpriseContentProvider.CONTENT_URI;
        context.getContentResolver().update(uri, values, "", null);
    }
}
