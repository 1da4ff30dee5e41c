package com.oplus.nearx.track.internal.storage.db.common.entity

/**
 * Row of the app_config table: the channel and the custom head (a JSON text) of one app id.
 */
data class AppConfig(
    val _id: Long = 0,
    val appId: Long = 0,
    val channel: String = "",
    val customHead: String = ""
)
