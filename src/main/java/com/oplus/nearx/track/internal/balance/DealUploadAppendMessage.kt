/*
 * Appends the response message, the request body and the upload host used to the shared response
 * text. All of them go through Ref holders, so the caller sees the change.
 */
package com.oplus.nearx.track.internal.balance

import kotlin.jvm.internal.Ref
import network.UploadResponse

/**
 *@Description 追加异常信息
 */
internal class DealUploadAppendMessage(
        private val responseContent: Ref.ObjectRef<String>,
        private val response: Ref.ObjectRef<UploadResponse>,
        private val body: String,
        private val useUploadHost: Ref.ObjectRef<String>
) : () -> Unit by {
    responseContent.element += ", msg=[${response.element.message}], body=[${body}]"
    responseContent.element += ", uploadHost = [${useUploadHost.element}]"
}
