/*
 * Appends the response message and then the user upload host to the shared logResult text.
 */
package com.oplus.nearx.track.internal.upload

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import response.UploadResponse

internal class TrackUploadTaskSendUploadRequest4(
        private val logResult: Ref.ObjectRef<String>,
        private val response: Ref.ObjectRef<UploadResponse?>,
        private val userUploadHost: Ref.ObjectRef<String?>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // If logResult holds "x", msg is "ok" and the host is "h", the result is `x,  msg:"ok"]
        // uploadHost=[h]`.
        logResult.element += ",  msg:\"" + response.element!!.msg + "\"]"

        // A null userUploadHost is concatenated as the text "null".
        logResult.element += " uploadHost=[" + userUploadHost.element + "]"

    }
}
