/*
 * Logs an error under tag TAPHTTP_DEFAULT_NetworkAdapter that combines the captured exception with
 * the control's upload URL. The URL is read from uploadConfig when invoke runs, not when this
 * object is constructed.
 */
package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.utils.TrackLog
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class HttpsURLConnectionNetworkControlSendRequest5(
        private val e: Exception,
        private val networkControl: HttpsURLConnectionNetworkControl
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        TrackLog.e(
            "TAPHTTP_DEFAULT_NetworkAdapter",
            "Request error " + e + ", url = " + networkControl.uploadConfig.url
        )
    }
}
