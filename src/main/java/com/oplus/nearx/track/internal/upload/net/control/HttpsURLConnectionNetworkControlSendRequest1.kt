/*
 * Logs at info level, under tag RequestNet_HttpConnection, the URL captured at construction as
 * requestUrl=[...].
 */
package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.utils.TrackLog
import java.net.URL
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class HttpsURLConnectionNetworkControlSendRequest1(
        private val url: URL
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        TrackLog.i("RequestNet_HttpConnection", "requestUrl=[${url}]")
    }
}
