/*
 * Maps one row of the balance_realtime_completeness table, added at database version 2, holding
 * created and uploaded counts plus a sequence id for one event time, and renders it as a
 * JSON-style fragment.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

/**
 *  Description :实时通道持久化结构
 *
 */
@DbEntity(tableName = "balance_realtime_completeness", addedVersion = 2)
@Keep
data class BalanceRealtimeCompleteness(
    override var _id: Long = 0,
    @DbFiled
    override val eventTime: Long = 0L,
    @DbFiled
    override var createNum: Long = 0L,
    @DbFiled
    override var uploadNum: Long = 0L,
    @DbFiled
    override var sequenceId: String = "0"
) : Completeness {


    override fun toString(): String {
        val sb = StringBuilder()
        // Only sequenceId is wrapped in quotes, while the counts stay bare numbers, and the output
        // has the same shape as BalanceHashCompleteness, for example "1000":{"createNum":5,
        // "uploadNum":3, "sequence_id":"7"}.
        sb.append("\"").append(eventTime).append("\":{")
            .append("\"createNum\":").append(createNum).append(", ")
            .append("\"uploadNum\":").append(uploadNum).append(", ")
            .append("\"sequence_id\":\"").append(sequenceId).append("\"}")
        return sb.toString()
    }

}
