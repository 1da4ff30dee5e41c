/*
 * Persists download state in two SQLite tables: one row per download keyed by its id, and one row
 * per byte-range piece linked back by the same id. saveInfo and savePiece upsert rows, and
 * queryInfo rebuilds a DownloadInfo with its pieces ordered by thread. deleteInfo and removeById
 * drop both kinds of row. Each data method holds this helper's lock (removeById through
 * deleteInfo), and errors are logged and turned into false, null or nothing rather than thrown.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.download2.DownloadInfo;
import app.download2.DownloadPieceInfo;

import config.DownloadConfig;

import java.util.ArrayList;

import ota.util.Logger;

/**
 * Keeps each download and its byte-range pieces in SQLite, so an interrupted download resumes from
 * the bytes already written.
 */
public final class DownloadDatabase extends SQLiteOpenHelper {
    private static final String TAG = "DownloadDatabase";
    private static final String DB_NAME = "ota_download.db";
    private static final String TABLE_INFO = "download_info";
    private static final String TABLE_PIECE = "download_piece";

    public DownloadDatabase(Context context, DownloadConfig config) {
        // Schema version 1; raising it makes onUpgrade discard all stored downloads.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_INFO + " (download_id TEXT PRIMARY KEY, path TEXT, manual_url TEXT,"
                + " auto_url TEXT, md5 TEXT, status INTEGER, create_time INTEGER, total_size INTEGER, progress INTEGER,"
                + " piece_num INTEGER, type INTEGER)");
        // Pieces are tied to a download only through the download_id text, with no foreign key, so
        // removing a download has to clear both tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PIECE + " (id INTEGER PRIMARY KEY, thread_id INTEGER, download_id TEXT,"
                + " path TEXT, start INTEGER, end_pos INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored download and piece instead of migrating, so
        // interrupted downloads start again from zero afterwards.
        dropTables(db);
        onCreate(db);
    }

    private static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INFO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PIECE);
    }

    public synchronized boolean saveInfo(DownloadInfo info) {
        try {
            ContentValues values = new ContentValues();
            values.put("download_id", info.getDownloadId());
            values.put("path", info.getPath());
            values.put("manual_url", info.getManualUrl());
            values.put("auto_url", info.getAutoUrl());
            values.put("md5", info.getMd5());
            values.put("status", info.getStatus());
            values.put("create_time", info.getCreateTime());
            values.put("total_size", info.getTotalSize());
            values.put("progress", info.getProgress());
            values.put("piece_num", info.getPieceNum());
            values.put("type", info.getType());
            // CONFLICT_REPLACE turns an insert with an existing download_id into a replacement, so
            // the same call both creates and updates. insertWithOnConflict returns -1 on failure,
            // which becomes false.
            return getWritableDatabase().insertWithOnConflict(TABLE_INFO, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "saveInfo failed: " + e);
            return false;
        }
    }

    /**
     * A piece carries its download id in its url field (see DownloadTask.startSegmented).
     */
    public synchronized boolean savePiece(DownloadPieceInfo piece) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", piece.getId());
            values.put("thread_id", piece.getThreadId());
            values.put("download_id", piece.getUrl());
            values.put("path", piece.getPath());
            values.put("start", piece.getStart());
            values.put("end_pos", piece.getEnd());
            values.put("progress", piece.getProgress());
            // Replacement is keyed on the piece id, so saving a piece again overwrites its
            // progress instead of adding a row.
            return getWritableDatabase().insertWithOnConflict(TABLE_PIECE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Logger.e(TAG, "savePiece failed: " + e);
            return false;
        }
    }

    /**
     * Returns the stored download with its pieces, or null when there is none.
     */
    public synchronized DownloadInfo queryInfo(String downloadId) {
        // A null id cannot be bound as a selection argument, so null is returned at once.
        if (downloadId == null) {
            return null;
        }
        try {
            SQLiteDatabase db = getReadableDatabase();
            DownloadInfo info;
            // Only the first matching row is read; download_id is the primary key, so there is at
            // most one.
            try (Cursor c = db.query(TABLE_INFO, null, "download_id = ?", new String[]{downloadId}, null, null, null)) {
                if (!c.moveToFirst()) {
                    return null;
                }
                info = new DownloadInfo(downloadId, c.getString(c.getColumnIndexOrThrow("path")),
                        c.getString(c.getColumnIndexOrThrow("manual_url")), c.getString(c.getColumnIndexOrThrow("auto_url")),
                        c.getString(c.getColumnIndexOrThrow("md5")), c.getInt(c.getColumnIndexOrThrow("status")),
                        c.getLong(c.getColumnIndexOrThrow("create_time")), c.getLong(c.getColumnIndexOrThrow("total_size")),
                        c.getLong(c.getColumnIndexOrThrow("progress")), c.getInt(c.getColumnIndexOrThrow("piece_num")),
                        c.getInt(c.getColumnIndexOrThrow("type")));
            }
            ArrayList<DownloadPieceInfo> pieces = new ArrayList<>();
            // Pieces come back sorted by thread_id, and a download with no stored pieces gets an
            // empty list, not null.
            try (Cursor c = db.query(TABLE_PIECE, null, "download_id = ?", new String[]{downloadId}, null, null, "thread_id ASC")) {
                while (c.moveToNext()) {
                    // The url field of each piece is filled with the download id, matching how
                    // savePiece stored it.
                    pieces.add(new DownloadPieceInfo(c.getInt(c.getColumnIndexOrThrow("id")), c.getInt(c.getColumnIndexOrThrow("thread_id")),
                            downloadId, c.getString(c.getColumnIndexOrThrow("path")), c.getLong(c.getColumnIndexOrThrow("start")),
                            c.getLong(c.getColumnIndexOrThrow("end_pos")), c.getLong(c.getColumnIndexOrThrow("progress"))));
                }
            }
            info.setPieces(pieces);
            return info;
        } catch (Exception e) {
            Logger.e(TAG, "queryInfo failed: " + e);
            return null;
        }
    }

    public synchronized void deleteInfo(String downloadId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete(TABLE_INFO, "download_id = ?", new String[]{downloadId});
            db.delete(TABLE_PIECE, "download_id = ?", new String[]{downloadId});
        } catch (Exception e) {
            Logger.e(TAG, "deleteInfo failed: " + e);
        }
    }

    /**
     * Not synchronized itself; the lock is taken inside deleteInfo.
     */
    public void removeById(String downloadId) {
        deleteInfo(downloadId);
    }

    /**
     * After a database error the tables are rebuilt empty, so the next download starts clean.
     */
    public synchronized void restoreDatabase() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Drops and recreates both tables on the open database: the same reset as onUpgrade,
            // but at runtime.
            dropTables(db);
            onCreate(db);
        } catch (Exception e) {
            Logger.e(TAG, "restoreDatabase failed: " + e);
        }
    }
}
