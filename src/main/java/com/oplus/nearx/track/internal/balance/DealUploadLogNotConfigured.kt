/*
 * Logs at debug level that the app has no global domain configured and names the task's backup
 * upload host.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.utils.TrackLog

/**
 *@Description 未配置全球节点日志
 */
internal class DealUploadLogNotConfigured(
        private val appId: Long,
        private val task: BalanceUploadTask
) : () -> Unit by {
    TrackLog.logger.d(
            "TrackBalance",
            "appId=[$appId] globalDomain is not configured, use backUploadHost=${task.backUploadHost}",
            null
    )
}
