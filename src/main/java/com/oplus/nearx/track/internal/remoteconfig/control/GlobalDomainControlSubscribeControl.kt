/*
 * Logs a failed global domain subscription under the GlobalDomainControl tag, using only the
 * throwable's message.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.track.internal.utils.TrackLog

private object GlobalDomainControlSubscribeControl : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        TrackLog.log("GlobalDomainControl", "subscribe error: ${error.message}")
    }
}
