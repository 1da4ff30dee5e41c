/*
 * Models one stored event in the event_hash_all_net table, exposed through TrackEventData. The
 * data, event time, encryption type, data type and cache status fields carry @DbFiled. Network
 * type, real-time flag and upload type have no @DbFiled; their fixed defaults tag every instance
 * as all-network, not real-time and hash-uploaded.
 */
package com.oplus.nearx.track.internal.storage.db.app.track.entity

import androidx.annotation.Keep
import com.heytap.baselib.database.annotation.DbEntity
import com.heytap.baselib.database.annotation.DbFiled
import com.heytap.baselib.database.annotation.Index
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType

/**
 * The table exists from schema version 4 on, and the index on event_time spares queries filtered
 * or sorted by event time a full scan. The event_cache_status column only arrives at version 5,
 * with a column default of 1, while a newly built object defaults to 0.
 */
@DbEntity(
    tableName = "event_hash_all_net", addedVersion = 4,
    indices = [Index("event_time")]
)
/**
 * Stops code shrinking from removing or renaming this class or its members.
 */
@Keep
data class TrackEventHashAllNet(
        override var _id: Long = 0,

        @DbFiled override var data: String = "",

        @DbFiled(
                dbColumnName = "event_time"
        ) override var eventTime: Long = 0,
        override val netType: Int = EventNetType.NET_TYPE_ALL_NET.value(),
        override val isRealTime: Boolean = false,
        override val uploadType: Int = UploadType.HASH.value(),
        @DbFiled
        override val encryptType: Int = 0,
        @DbFiled(dbColumnName = "data_type", defaultValue = "0")
        override val dataType: Int = DataType.BIZ.value(),
        @DbFiled(
                addedVersion = 5,
                dbColumnName = "event_cache_status"
                ,defaultValue = "1"
        ) override val eventCacheStatus: Int = 0,
) : TrackEventData
