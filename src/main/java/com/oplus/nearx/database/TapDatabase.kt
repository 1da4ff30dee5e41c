/*
 * Wraps a SQLite open helper configured from DbConfig with a database name, a version and a
 * callback whose create and upgrade statements come from a SqlHelper set up with the config's init
 * SQLs. Queries go through that SqlHelper against the helper's writable database, and close
 * releases the helper.
 */
package com.oplus.nearx.database

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Looper
import d4.SqlHelper
import d4.SqlHelperImpl
import f4.QueryParam
import w.SqliteOpenHelper.SqliteConfiguration
import w.SqliteDatabase
import w.SqliteOpenHelper
import x.OpenHelperFactory
import kotlin.LazyThreadSafetyMode
import java.util.concurrent.Executors

internal class TapDatabase(context: Context, private var dbConfig: DbConfig) {

    private val sqlHelper: SqlHelper

    private val sqliteDatabase: SqliteOpenHelper

    init {
        // The application context is used so the helper keeps no reference to an Activity.
        val context = if (context is Activity) context.applicationContext else context
        // Assigned before the callback is built, because DatabaseCallback reads its create and
        // upgrade statements from sqlHelper.
        sqlHelper = SqlHelperImpl().apply {
            setup(dbConfig.getInitSqls())
        }

        val builder =
            SqliteConfiguration.builder(context).setName(dbConfig.getDbName())
                .setCallback(DatabaseCallback(dbConfig.getVersion()))

        val dbHelper = OpenHelperFactory().create(builder.build())

        sqliteDatabase = dbHelper
    }

    fun close() {
        sqliteDatabase.close()
    }

    fun query(queryParam: QueryParam, classType: Class<*>): MutableList<ContentValues>? {
        // The main-thread guard applies only to debug configs, and other configs query on
        // whichever thread calls.
        if ((dbConfig.isDebug())) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw RuntimeException("should not run sqlite on main thread")
            }
        }
        // Any exception from opening the database or querying is caught, so a null result means
        // the query failed.
        try {
            val db = sqliteDatabase.writableDatabase
            return sqlHelper.query(classType, db, queryParam)
        } catch (e: Exception) {
            // a failed query is reported as null
        }
        return null
    }

    inner class DatabaseCallback(version: Int) : SqliteOpenHelper.OpenCallback(version) {

        override fun onCreate(db: SqliteDatabase) {
            sqlHelper.getCreateSqls()?.forEach {
                db.execSql(it)
            }
        }

        override fun onUpgrade(db: SqliteDatabase, oldVersion: Int, newVersion: Int) {
            // When the old version is equal or higher, no statements run and the schema is left as
            // it is.
            if (oldVersion >= newVersion) {
                return
            }
            // Only oldVersion is passed, so sqlHelper alone picks the statements to run, and a
            // null list runs nothing.
            sqlHelper.getUpgradeSqls(oldVersion)?.forEach {
                db.execSql(it)
            }
        }

    }

    private companion object {
        private val sExecutor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Executors.newSingleThreadExecutor()
        }
    }

}
