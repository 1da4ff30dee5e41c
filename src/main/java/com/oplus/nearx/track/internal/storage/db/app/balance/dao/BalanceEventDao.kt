package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceHashCompleteness
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceRealtimeCompleteness

/**
 * Balance counts of one app id: per event time, the events created and uploaded on each channel.
 */
interface BalanceEventDao {
    /**
     * Adds to the row of eventTime and creates it if missing. msgType is an UploadType value that
     * picks the channel table.
     */
    fun insertCreateCount(msgType: Int, eventTime: Long, createNum: Long)
    fun insertUploadCount(msgType: Int, eventTime: Long, uploadNum: Long)
    fun cleanOverdueBalance()
    /**
     * Rows come ordered by event time.
     */
    fun queryCompleteness(): List<BalanceCompleteness>?
    fun queryRealtimeCompleteness(): List<BalanceRealtimeCompleteness>?
    fun queryHashCompleteness(): List<BalanceHashCompleteness>?
    fun removeBalance(list: List<BalanceCompleteness>)
}
