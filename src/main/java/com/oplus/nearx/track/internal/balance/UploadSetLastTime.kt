/*
 * Records the given time as the app's last balance upload time. It is stored on the balance
 * manager and in shared preferences, where CheckBalanceUploadLambda reads it back. The Int
 * argument is ignored.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.content.ContextManager
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper

/**
 * @Description 设置上传时间
 */
internal class UploadSetLastTime(private val task: BalanceUploadTask) : (Long, Int) -> Unit by { beginHandleTime: Long, _ ->
    val trackContext = ContextManager[task.appId]
    val balanceManager = trackContext.balanceManager
    balanceManager.lastUploadTime = beginHandleTime
    SharePreferenceHelper.getInstance(balanceManager.appId).putLong(
            "balance_last_upload_time",
            balanceManager.lastUploadTime
    )
}
