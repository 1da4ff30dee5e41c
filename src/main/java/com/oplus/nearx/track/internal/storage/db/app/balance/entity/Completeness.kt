package com.oplus.nearx.track.internal.storage.db.app.balance.entity

/**
 * One balance row: for an event time, how many events were created and how many uploaded.
 */
interface Completeness {
    var _id: Long
    /**
     * The row's key: counts change, the event time never does.
     */
    val eventTime: Long
    var createNum: Long
    var uploadNum: Long
    var sequenceId: String
}
