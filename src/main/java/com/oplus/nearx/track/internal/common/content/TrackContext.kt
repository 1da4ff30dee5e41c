package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.internal.storage.db.TrackDbManager

/**
 * State of one app id that uses the track SDK.
 */
class TrackContext(private val appId: Long) {
    /**
     * Built on first access, so no database opens until the dao is used.
     */
    val dbManager: TrackDbManager by lazy { TrackDbManager(appId) }
}
