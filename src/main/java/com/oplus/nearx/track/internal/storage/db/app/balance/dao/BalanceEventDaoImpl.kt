/*
 * Counts created and uploaded events per event time in three tables, one per upload channel.
 * addCount makes sure a row exists and then adds to one column, so the create and upload counts
 * for one event time share a row. The query methods read every row of one table ordered by event
 * time. removeBalance deletes rows of the timed table by event time. Counting, querying and
 * removal hold this instance's monitor.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.database.Cursor
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness

/**
 * BalanceEventDao on the app id's own database: one table per upload channel, one row per event
 * time.
 */
class BalanceEventDaoImpl(val appId: Long, val tapDatabase: TapDatabase) : BalanceEventDao {

    /**
     * Any msgType other than REALTIME (1) or HASH (2), TIMING (0) included, goes to the timed
     * table.
     */
    private fun tableOf(msgType: Int): String = when (msgType) {
        UploadType.REALTIME.value() -> "balance_realtime_completeness"
        UploadType.HASH.value() -> "balance_hash_completeness"
        else -> "balance_completeness"
    }

    /**
     * Synchronized so that the insert and update of one call do not interleave with another call's
     * on this instance.
     */
    @Synchronized
    private fun addCount(msgType: Int, eventTime: Long, column: String, num: Long) {
        val db = tapDatabase.getWritableDatabase()
        val table = tableOf(msgType)
        // Makes a zero row for a new event time. The UNIQUE event_time turns this into a no-op
        // when the row exists, so the update below finds exactly one row. Two calls adding 3 and
        // then 2 create events for one time leave create_num at 5.
        db.execSQL(
            "INSERT OR IGNORE INTO $table (event_time, create_num, upload_num, sequence_id) VALUES (?, 0, 0, '0')",
            arrayOf<Any>(eventTime)
        )
        // The column name is placed into the SQL text; this class only passes create_num or
        // upload_num.
        db.execSQL("UPDATE $table SET $column = $column + ? WHERE event_time = ?", arrayOf<Any>(num, eventTime))
    }

    override fun insertCreateCount(msgType: Int, eventTime: Long, createNum: Long) =
        addCount(msgType, eventTime, "create_num", createNum)

    override fun insertUploadCount(msgType: Int, eventTime: Long, uploadNum: Long) =
        addCount(msgType, eventTime, "upload_num", uploadNum)

    override fun cleanOverdueBalance() {
        // Passes the current time in milliseconds and the TIMING type number (0) to the helper.
        BalanceEventDaoImplCleanOverdueBalance1(this).invoke(System.currentTimeMillis(), UploadType.TIMING.value())
    }

    /**
     * Reads every row of the table in ascending event_time. make is called with the cursor on each
     * row, and column indexes follow the projection: 0 _id through 4 sequence_id. use closes the
     * cursor even if make throws.
     */
    private fun <T> query(table: String, make: (Cursor) -> T): List<T> {
        val list = ArrayList<T>()
        tapDatabase.getWritableDatabase().query(
            table, arrayOf("_id", "event_time", "create_num", "upload_num", "sequence_id"),
            null, null, null, null, "event_time"
        ).use { c ->
            while (c.moveToNext()) {
                list.add(make(c))
            }
        }
        return list
    }

    @Synchronized
    override fun queryCompleteness(): List<BalanceCompleteness>? = query("balance_completeness") {
        // A null sequence_id is read as "0", the column default.
        BalanceCompleteness(it.getLong(0), it.getLong(1), it.getLong(2), it.getLong(3), it.getString(4) ?: "0")
    }

    @Synchronized
    override fun queryRealtimeCompleteness(): List<BalanceRealtimeCompleteness>? = query("balance_realtime_completeness") {
        BalanceRealtimeCompleteness(it.getLong(0), it.getLong(1), it.getLong(2), it.getLong(3), it.getString(4) ?: "0")
    }

    @Synchronized
    override fun queryHashCompleteness(): List<BalanceHashCompleteness>? = query("balance_hash_completeness") {
        BalanceHashCompleteness(it.getLong(0), it.getLong(1), it.getLong(2), it.getLong(3), it.getString(4) ?: "0")
    }

    @Synchronized
    override fun removeBalance(list: List<BalanceCompleteness>) {
        val db = tapDatabase.getWritableDatabase()
        for (item in list) {
            // Rows are matched by event time, not by _id, and only the timed table is touched,
            // with one delete per item.
            db.delete("balance_completeness", "event_time = ?", arrayOf(item.eventTime.toString()))
        }
    }

    /**
     * event_time UNIQUE in these statements is what addCount's INSERT OR IGNORE depends on.
     */
    companion object {
        /** Statements that create the three balance tables of an app id's database. */
        val CREATE_SQLS = arrayOf("balance_completeness", "balance_realtime_completeness", "balance_hash_completeness").map {
            "CREATE TABLE IF NOT EXISTS $it (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_time INTEGER UNIQUE, create_num INTEGER DEFAULT 0, upload_num INTEGER DEFAULT 0, sequence_id TEXT DEFAULT '0')"
        }.toTypedArray()
    }
}
