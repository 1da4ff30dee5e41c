package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.utils.TrackLog

/**
 * Wraps one info log call so it can run later. Tag, format, error and arguments are fixed at
 * construction.
 */
internal class CloudConfigLogHookI1(private val tag: String, private val format: String, private val error: Throwable?, vararg args: Any?) :
    Function0<Unit> {
    private val obj: Array<out Any?> = args

    override fun invoke() {
        // the argument array is handed on as a single element
        TrackLog.logger.i(tag, format, error, obj)
    }
}
