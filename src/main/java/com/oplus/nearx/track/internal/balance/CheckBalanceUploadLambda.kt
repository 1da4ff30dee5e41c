/*
 * Decides, for a given current time, whether balance data is due for upload, and if so runs an
 * upload task on the calling thread. The Int argument is ignored.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.TrackLog
import kotlin.math.abs
import upload.UploadRecord

/**
 *@Description 检查是否需要上传
 */
internal class CheckBalanceUploadLambda(
        private val manager: TrackBalanceManager
) : (Long, Int) -> Unit by { currentTime, _ ->
    if (manager.lastUploadTime <= 0) {
        // A non-positive cached time means none has been loaded yet, so the value that
        // UploadSetLastTime persists under this key is read back.
        manager.lastUploadTime = SharePreferenceHelper.getInstance(manager.appId).getLong("balance_last_upload_time")
    }
    val interval = abs(currentTime - manager.lastUploadTime)
    /**
     * The gap must be strictly greater than the interval. With a 60000 ms interval, a gap of
     * exactly 60000 ms does not trigger an upload.
     */
    val isTimeToUpload = interval > manager.remoteConfigManager.balanceFlushIntervalTime
    TrackLog.logger.d(
            "TrackBalanceContext",
            "appId=[${manager.appId}] checkBalanceUpload " +
                    "lastUploadTime=${manager.lastUploadTime}, interval =$interval, isTimeToUpload=$isTimeToUpload",
            null
    )
    if (isTimeToUpload) {
        BalanceUploadTask(
                manager.appId,
                manager.dao,
                manager.remoteConfigManager,
                UploadRecord(manager.appId, 0)
        ).run()
    }
}
