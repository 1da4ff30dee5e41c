package com.oplus.nearx.track.internal.storage.db.common.entity

/**
 * Row of the app_ids table: an app id that has used the track SDK, with its first and last use.
 */
data class AppIds(
    var _id: Long = 0,
    var appId: Long = 0,
    var createTime: Long = 0,
    var updateTime: Long = 0
)
