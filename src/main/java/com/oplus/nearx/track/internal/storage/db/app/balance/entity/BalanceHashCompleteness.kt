/*
 * Maps one row of the balance_hash_completeness table, added at database version 4, holding
 * created and uploaded counts plus a sequence id for one event time, and renders that row as a
 * JSON-style fragment.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

/**
 *  Description : 持久化完整度结构
 *
 */
@DbEntity(
    tableName = "balance_hash_completeness",
    addedVersion = 4
)
@Keep
data class BalanceHashCompleteness(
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
        // The fragment is keyed by eventTime, so eventTime 1000, createNum 5, uploadNum 3 and
        // sequenceId "7" give "1000":{"createNum":5, "uploadNum":3, "sequence_id":"7"}, with no
        // enclosing braces.
        sb.append("\"").append(eventTime).append("\":{")
            .append("\"createNum\":").append(createNum).append(", ")
            .append("\"uploadNum\":").append(uploadNum).append(", ")
            .append("\"sequence_id\":\"").append(sequenceId).append("\"}")
        return sb.toString()
    }

}
