package com.oplus.nearx.track.internal.storage.db.app.track.entity

/**
 * One stored track event of any event table: its JSON data, time and how it is to be uploaded.
 */
interface TrackEventData {
    /**
     * Only _id, data and eventTime can be reassigned through this interface.
     */
    var _id: Long
    var data: String
    var eventTime: Long
    val netType: Int
    val isRealTime: Boolean
    val uploadType: Int
    val encryptType: Int
    val dataType: Int
    val eventCacheStatus: Int
}
