/*
 * Logs an error under tag OkHttpClientNetwork that combines the captured exception with the
 * control's upload URL. The URL is read from uploadConfig when invoke runs, not when this object
 * is constructed.
 */
package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.utils.TrackLog
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class OkHttpClientNetworkControlSendRequest2(
        private val e: Exception,
        private val okHttpClientNetworkControl: OkHttpClientNetworkControl
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        TrackLog.e(
            "OkHttpClientNetwork",
            "Request error " + e + ", url = " + okHttpClientNetworkControl.uploadConfig.url
        )
    }
}
