/*
 * Logs at info level, under tag TrackUpload, the URL captured at construction, in the form
 * sendRequest url=[...].
 */
package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.utils.TrackLog
import java.net.URL
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class BaseNetworkControlBuildUrl1(
        private val url: URL
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        TrackLog.i("TrackUpload", "sendRequest url=[${url}]")
    }
}
