// Stand-in for the SQLite database object of the bundled SDKs' mapping library: one database file
// created with the given statements, on which plain SQL is run.
package com.heytap.baselib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TapDatabase {
    private final SQLiteOpenHelper helper;

    public TapDatabase(Context context, String dbName, int version, final String[] createSqls) {
        helper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : createSqls) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onCreate(db);
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public void execSql(String sql) {
        helper.getWritableDatabase().execSQL(sql);
    }
}
