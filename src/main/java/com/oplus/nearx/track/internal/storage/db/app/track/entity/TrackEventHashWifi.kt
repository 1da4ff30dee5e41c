/*
 * Models one stored event in the event_hash_wifi table, exposed through TrackEventData. Its fields
 * match the all-network entity, and a default network type of NET_TYPE_WIFI is the only
 * difference. Upload type defaults to hash and the real-time flag to false, so an instance is a
 * hash-uploaded, Wi-Fi-only, non-real-time event unless built otherwise.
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
 * Available from schema version 4 on, with event_time indexed for lookups by time. In the
 * database, event_cache_status is added at version 5 and defaults to 1, but the Kotlin default is
 * 0.
 */
@DbEntity(
    tableName = "event_hash_wifi", addedVersion = 4,
    indices = [Index("event_time") ]
)
/**
 * Shields this entity from removal or renaming by code shrinking.
 */
@Keep
data class TrackEventHashWifi(
        override var _id: Long = 0,

        @DbFiled override var data: String = "",

        @DbFiled(
                dbColumnName = "event_time"
        ) override var eventTime: Long = 0,
        override val netType: Int=EventNetType.NET_TYPE_WIFI.value(),
        override val isRealTime: Boolean=false,
        override val uploadType: Int=UploadType.HASH.value(),
        @DbFiled
        override val encryptType: Int=0,
    @DbFiled(dbColumnName = "data_type",defaultValue = "0")
    override val dataType:Int=DataType.BIZ.value(),
        @DbFiled(
                addedVersion = 5,
                dbColumnName = "event_cache_status"
                ,defaultValue = "1"
        ) override val eventCacheStatus: Int = 0,
):TrackEventData
