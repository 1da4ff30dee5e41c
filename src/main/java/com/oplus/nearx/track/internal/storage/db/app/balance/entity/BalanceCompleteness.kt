package com.oplus.nearx.track.internal.storage.db.app.balance.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled

/**
 * Row of the balance_completeness table, the balance of the timed upload channel.
 */
@DbEntity(tableName = "balance_completeness", addedVersion = 1)
@Keep
data class BalanceCompleteness(
    override var _id: Long = 0,
    @DbFiled
    override val eventTime: Long = 0L,
    @DbFiled
    override var createNum: Long = 0L,
    @DbFiled
    override var uploadNum: Long = 0L,
    @DbFiled
    override var sequenceId: String = "0"
) : Completeness
