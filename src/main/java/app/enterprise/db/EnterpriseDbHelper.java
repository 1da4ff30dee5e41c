/*
 * Defines the single patch table through Android's SQLiteOpenHelper callbacks. onCreate builds the
 * table with its sizes, states and flags defaulting to 0, so a row inserted without them reads
 * back as 0. Both version callbacks drop the table with all its rows and rebuild it through
 * onCreate, but only when the new version is lower than the old one.
 */
package app.enterprise.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ota.util.Logger;
public final class EnterpriseDbHelper extends SQLiteOpenHelper {
    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE patch (_id INTEGER PRIMARY KEY, orderName TEXT, createTime TEXT, packageSize BIGINT DEFAULT 0, rollbackAble INTEGER DEFAULT 0, packageUrl TEXT, packageMd5 TEXT, updateString TEXT, privicyPolicy TEXT, version TEXT, localVersion TEXT, downloadedSize BIGINT DEFAULT 0, totalSize BIGINT DEFAULT 0, otaState INTEGER DEFAULT 0, localPkgPath TEXT, downloadStateReason INTEGER DEFAULT 0  );");
        Logger.log("EnterpriseDBHelper", "table-created");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i("EnterpriseDBHelper", "SQLiteOpenHelper.onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Dropping first is required because the CREATE TABLE has no IF NOT EXISTS and would fail
        // on the existing table; every stored row is lost.
        if (newVersion < oldVersion) {
            db.execSQL("DROP TABLE if EXISTS patch;");
            onCreate(db);
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i("EnterpriseDBHelper", "SQLiteOpenHelper.onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        if (newVersion < oldVersion) {
            db.execSQL("DROP TABLE if EXISTS patch;");
            onCreate(db);
        }
    }

    public EnterpriseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
