package com.oplus.nearx.track.internal.common.content

import java.util.concurrent.ConcurrentHashMap

/**
 * One TrackContext per app id, made on first request.
 */
object AppRegistry {
    private val contexts = ConcurrentHashMap<Long, TrackContext>()

    /**
     * Under a race two contexts may be built, but only one is kept and returned.
     */
    @JvmStatic
    fun get(appId: Long): TrackContext = contexts.getOrPut(appId) { TrackContext(appId) }
}
