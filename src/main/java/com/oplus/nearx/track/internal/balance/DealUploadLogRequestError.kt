/*
 * Logs at debug level a failed balance request. The message names the task's primary upload host,
 * the response message read from the shared Ref, and the backup host it says is used.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.utils.TrackLog
import kotlin.jvm.internal.Ref
import network.UploadResponse

/**
 *@Description 请求失败日志
 */
internal class DealUploadLogRequestError(
        private val appId: Long,
        private val task: BalanceUploadTask,
        private val response: Ref.ObjectRef<UploadResponse>
) : () -> Unit by {
    TrackLog.logger.d(
            "TrackBalance",
            "appId[$appId] balance uploadHost=${task.uploadHost} " +
                    "request error ${response.element.message}, use backUploadHost=${task.backUploadHost}",
            null
    )
}
