/*
 * Appends ", msg: " plus the response message to the shared logResult text.
 */
package com.oplus.nearx.track.internal.upload

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import response.UploadResponse

internal class TrackUploadWithTrackBeanTaskSendUploadRequest2(
        private val logResult: Ref.ObjectRef<String>,
        private val response: Ref.ObjectRef<UploadResponse?>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // The response holder must be non-null here, or the !! throws.
        logResult.element += ", msg: ${response.element!!.msg}"
    }
}
