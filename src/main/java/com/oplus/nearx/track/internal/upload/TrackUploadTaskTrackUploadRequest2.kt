/*
 * Supplier that builds a new UploadRequest from the task's appId on every call, without caching
 * it.
 */
package com.oplus.nearx.track.internal.upload

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import request.UploadRequest

internal class TrackUploadTaskTrackUploadRequest2(
        private val trackUploadTask: TrackUploadTask
) : Lambda<UploadRequest>(0), Function0<UploadRequest> {
    override fun invoke(): UploadRequest {
        return UploadRequest(trackUploadTask.appId)
    }
}
