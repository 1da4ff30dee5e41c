/*
 * Logs a failed global config subscription under the GlobalConfigControl tag, using only the
 * throwable's message.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.track.internal.utils.TrackLog

private object GlobalConfigControlSubscribeControl : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        TrackLog.log("GlobalConfigControl", "subscribe error: ${error.message}")
    }
}
