/*
 * Reads config rows from a local TapDatabase whose file name is taken from the trace's config
 * path, and maps them into ConfigEntity objects. The database is opened lazily inside
 * queryEntities and closed again when the count of running queries drops to zero, so an idle
 * provider holds no open handle. onConfigChanged keeps the tracked file name, version and path in
 * step with new config data. When the code is -1 and no existing database file was switched to, it
 * passes the file to the trace's file handler on a background task. Query filters become one WHERE
 * clause built from either equality or LIKE terms.
 */
package com.oplus.nearx.cloudconfig.impl

import android.content.Context
import androidx.core.util.b_2
import com.oplus.nearx.cloudconfig.api.ConfigProvider
import com.oplus.nearx.cloudconfig.bean.ConfigEntity
import com.oplus.nearx.cloudconfig.bean.ConfigQueryParams
import com.oplus.nearx.cloudconfig.bean.ConfigTrace
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.database.DbConfig
import com.oplus.nearx.database.TapDatabase
import logtool.LogTool
import query.QueryParam
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class EntityDBProvider(private val context: Context, private val configTrace: ConfigTrace) :
    ConfigProvider<ConfigEntity> {

    private val TAG = "EntityDBProvider"

    @Volatile
    private var database: TapDatabase? = null

    /**
     * Seeded from the trace's path here, then refreshed by ensureDatabase and onConfigChanged.
     */
    private var dbName: String = getFileName(configTrace.configPath)

    /**
     * Number of queryEntities calls in flight; closeDatabase runs only when it falls back to zero.
     */
    private val activeQueries = AtomicInteger(0)

    /**
     * An empty path yields an empty name, which ensureDatabase treats as no database;
     * "/data/x/cfg.db" yields "cfg.db".
     */
    private fun getFileName(filePath: String) =
        if (filePath.isEmpty()) "" else File(filePath).name

    /**
     * Does nothing unless no database is open, the state check on configTrace.state passes, the
     * name is non-empty and the file is already on disk, so no database is opened for a file that
     * does not exist yet.
     */
    private fun ensureDatabase() {
        if (database == null && b_2.k(configTrace.state)) {
            dbName = getFileName(configTrace.configPath)
            if (dbName.isNotEmpty()) {
                context.getDatabasePath(dbName).let {
                    if (it?.exists() == false) return@let
                    // Double-checked under the provider's lock with a volatile field, so
                    // concurrent queries open at most one TapDatabase.
                    if (database == null) synchronized(this@EntityDBProvider) {
                        if (database == null) {
                            database = TapDatabase(
                                context,
                                DbConfig(dbName, 1, arrayOf(ConfigEntity::class.java))
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onConfigChanged(configId: String, configCode: Int, path: String) {
        val pureName = getFileName(path)
        if (pureName.isNotEmpty() && pureName != dbName && context.getDatabasePath(pureName)?.exists() == true) {
            // switch to the database file of the new path, it already exists
            dbName = pureName
        } else if (configCode == -1) {
            Scheduler.runTask {
                configTrace.fileHandler.handleFile(configId, 1, File(path))
            }
        }

        // The trace is written only when the version or the path actually differs.
        if (configTrace.version != configCode || configTrace.configPath != path) {
            configTrace.version = configCode
            configTrace.configPath = path
        }
    }

    /**
     * Set by buildQuery once a filter has been used; queryEntities reads it to decide whether an
     * empty result is recorded on the trace.
     */
    private var queryApplied = false

    /**
     * Equality filters win over LIKE filters; with neither, an empty QueryParam is used.
     */
    private fun buildQuery(queryParams: ConfigQueryParams): QueryParam {
        return when {
            queryParams.equalParams.isNullOrEmpty() -> {
                if (queryParams.likeParams.isNullOrEmpty())
                    QueryParam()
                else {
                    queryApplied = true
                    buildWhereClause("LIKE", queryParams.likeParams)
                }
            }
            else -> {
                queryApplied = true
                buildWhereClause("=", queryParams.equalParams)
            }
        }
    }

    fun queryEntities(queryParams: ConfigQueryParams): List<ConfigEntity> {
        // When the state check fails, an empty list is returned without touching the database or
        // the counter.
        if (b_2.k(configTrace.state)) return try {
            activeQueries.incrementAndGet()
            ensureDatabase()
            // An empty result is handled like null. Each row becomes a ConfigEntity with id 0 and
            // columns data1 to data20.
            database?.query(buildQuery(queryParams), ConfigEntity::class.java)
                ?.takeIf { it.isNotEmpty() }?.map { values ->
                    ConfigEntity(
                        0L,
                        data1 = values.getAsString("data1"),
                        data2 = values.getAsString("data2"),
                        data3 = values.getAsString("data3"),
                        data4 = values.getAsString("data4"),
                        data5 = values.getAsString("data5"),
                        data6 = values.getAsString("data6"),
                        data7 = values.getAsString("data7"),
                        data8 = values.getAsString("data8"),
                        data9 = values.getAsString("data9"),
                        data10 = values.getAsString("data10"),
                        data11 = values.getAsString("data11"),
                        data12 = values.getAsString("data12"),
                        data13 = values.getAsString("data13"),
                        data14 = values.getAsString("data14"),
                        data15 = values.getAsString("data15"),
                        data16 = values.getAsString("data16"),
                        data17 = values.getAsString("data17"),
                        data18 = values.getAsString("data18"),
                        data19 = values.getAsString("data19"),
                        data20 = values.getAsString("data20")
                    )
                } ?: let {
                // An empty result sets status 200 and error code 4 only if a filter was applied
                // and the trace has no earlier error.
                if (!configTrace.hasError() && queryApplied) {
                    configTrace.setStatusCode(200)
                    configTrace.setErrorCode(
                        4
                    )
                }
                emptyList()
            }
        } catch (e: Exception) {
            // Any exception sets the same codes unconditionally, is logged, and yields an empty
            // list.
            configTrace.setStatusCode(200)
            configTrace.setErrorCode(
                4
            )
            LogTool.error(TAG, "queryEntities error ,message : ${e.message}", null)
            emptyList()
        } finally {
            // Runs on every path out of the try, so the counter stays balanced and the last
            // finishing query closes the database.
            activeQueries.decrementAndGet()
            if (activeQueries.get() <= 0) closeDatabase()
        }
        else return emptyList()
    }

    private fun closeDatabase() {
        database?.close()
        database = null
    }

    private fun buildWhereClause(operation: String, params: Map<String, String>): QueryParam {
        // Keys and values come from the same map, so their order matches; {"a":"1","b":"2"} with
        // "=" gives "a = ? and b = ?" with args ["1","2"], and LIKE wraps each arg as "%1%".
        val selection = params.keys.joinToString(separator = " $operation ? and ") { it } + " $operation ?"
        return when (operation) {
            "LIKE" -> QueryParam(selection = selection, selectionArgs = params.values.map { "%$it%" }.toTypedArray())
            else -> QueryParam(selection = selection, selectionArgs = params.values.toTypedArray())
        }
    }

}
