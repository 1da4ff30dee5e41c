/*
 * Stores per-app-id settings and the list of app ids in one SQLite file. Writes to app_config go
 * through upsert, which updates an existing row and inserts only when none matched, so
 * saveCustomHead and saveAppConfig each set one column. saveAppIds checks an in-memory set of
 * known ids to choose between update and insert; queryAppIds and its own inserts fill that set.
 * Every public method is synchronized on the instance.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import java.util.concurrent.CopyOnWriteArraySet

/**
 * TrackCommonDao on a local SQLite file with the app_config and app_ids tables.
 */
class TrackCommonDaoImpl(context: Context, dbName: String) : TrackCommonDao {

    private val helper = object : SQLiteOpenHelper(context, dbName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // app_id is UNIQUE in both tables, which keeps one row per app id.
            db.execSQL("CREATE TABLE IF NOT EXISTS app_config (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER UNIQUE, channel TEXT, custom_head TEXT)")
            db.execSQL("CREATE TABLE IF NOT EXISTS app_ids (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER UNIQUE, create_time INTEGER, update_time INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /** App ids already stored, so repeated saves of one id skip the database. */
    private val appIdsCache: CopyOnWriteArraySet<Long> by lazy(TrackCommonDaoImplAppIdsCache2)

    @Synchronized
    override fun queryAppConfig(appId: Long): AppConfig? {
        // Only the first match is read, and the unique app_id allows at most one. Null text
        // columns become empty strings.
        helper.readableDatabase.query(
            "app_config", arrayOf("_id", "app_id", "channel", "custom_head"),
            "app_id=?", arrayOf(appId.toString()), null, null, null
        ).use { c ->
            if (!c.moveToFirst()) {
                return null
            }
            return AppConfig(c.getLong(0), c.getLong(1), c.getString(2) ?: "", c.getString(3) ?: "")
        }
    }

    @Synchronized
    override fun queryAppIds(): List<Long>? {
        val list = ArrayList<Long>()
        helper.readableDatabase.query("app_ids", arrayOf("app_id"), null, null, null, null, "_id")
            .use { c ->
                while (c.moveToNext()) {
                    list.add(c.getLong(0))
                }
            }
        // Every id read here is remembered, so a later saveAppIds for it takes the update path.
        appIdsCache.addAll(list)
        return list
    }

    @Synchronized
    override fun saveAppIds(appIds: AppIds) {
        val db = helper.writableDatabase
        // For a known id only update_time changes, and create_time stays as first stored. An id
        // that is in the table but not yet in the set falls through to the insert below, where
        // CONFLICT_REPLACE replaces the whole row, create_time included.
        if (appIdsCache.contains(appIds.appId)) {
            val values = ContentValues()
            values.put("update_time", appIds.updateTime)
            db.update("app_ids", values, "app_id=?", arrayOf(appIds.appId.toString()))
            return
        }
        val values = ContentValues()
        values.put("app_id", appIds.appId)
        values.put("create_time", appIds.createTime)
        values.put("update_time", appIds.updateTime)
        db.insertWithOnConflict("app_ids", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        // Added after the insert, so the next save of this id is an update.
        appIdsCache.add(appIds.appId)
    }

    @Synchronized
    override fun saveCustomHead(appConfig: AppConfig) {
        val values = ContentValues()
        values.put("custom_head", appConfig.customHead)
        upsert(appConfig.appId, values)
    }

    @Synchronized
    override fun saveAppConfig(appConfig: AppConfig) {
        val values = ContentValues()
        values.put("channel", appConfig.channel)
        upsert(appConfig.appId, values)
    }

    private fun upsert(appId: Long, values: ContentValues) {
        val db = helper.writableDatabase
        // update returns the number of changed rows. Zero means no row exists for this app id yet,
        // so app_id is added to the same values and a row is inserted. For example, saveAppConfig
        // for a new id inserts a row with channel set and custom_head left null.
        if (db.update("app_config", values, "app_id=?", arrayOf(appId.toString())) == 0) {
            values.put("app_id", appId)
            db.insert("app_config", null, values)
        }
    }
}
