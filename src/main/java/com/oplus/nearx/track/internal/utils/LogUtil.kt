package com.oplus.nearx.track.internal.utils

/**
 * Logging helpers of the track SDK on top of TrackLog.
 */
object LogUtil {
    @JvmStatic
    fun logException(trackLog: TrackLog, tag: String, msg: String) {
        // Logged at error level, with the tag prefixed "Track.".
        trackLog.logger.e(tag, msg)
    }
}
