package com.oplus.nearx.track.internal.storage.db.common.entity

/**
 * Row of the app_config table: the channel and the custom head (a JSON text) of one app id.
 */
data class AppConfig(
    var _id: Long = 0,
    var appId: Long = 0,
    var channel: String = "",
    var customHead: String = ""
)
