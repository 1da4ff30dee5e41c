package com.oplus.nearx.track.internal.storage.db.common.entity

/**
 * Row of the app_ids table: an app id that has used the track SDK, with its first and last use.
 */
data class AppIds(
    val _id: Long = 0,
    val appId: Long = 0,
    val createTime: Long = 0,
    val updateTime: Long = 0
)
