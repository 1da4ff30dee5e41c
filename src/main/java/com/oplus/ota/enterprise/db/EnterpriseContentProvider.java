/*
 * Maps insert, query, update and delete on any URI of this provider to the single "patch" table,
 * and after each write notifies observers of the given URI, which query registers on its cursors
 * so they learn of changes.
 */
package com.oplus.ota.enterprise.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.enterprise.db.EnterpriseDbHelper;

/**
 * Provider over the enterprise "patch" table (EnterpriseDbHelper). EnterpriseDbUtil and the
 * enterprise screens read and write the single current package record through CONTENT_URI.
 */
public class EnterpriseContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.oplus.ota.enterprise.provider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/patch");
    private static final String TABLE = "patch";
    private EnterpriseDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new EnterpriseDbHelper(getContext(), "enterprise.db", null, 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, emptyToNull(selection),
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For this authority the type is
        // "vnd.android.cursor.dir/vnd.com.oplus.ota.enterprise.provider.patch", the same for every
        // URI.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + TABLE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete(TABLE, emptyToNull(selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns the number of rows changed, 0 when the selection matched none.
        int count = db.update(TABLE, values, emptyToNull(selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * SQLite treats a null WHERE as no filter, so an empty selection from a caller matches every
     * row, for deletes and updates as well as queries.
     */
    private static String emptyToNull(String selection) {
        return (selection == null || selection.isEmpty()) ? null : selection;
    }
}
