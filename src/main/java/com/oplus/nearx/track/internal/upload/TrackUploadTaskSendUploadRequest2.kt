/*
 * Logs at info level, under tag TrackUpload, that the global upload domain is not configured and
 * that the task's backup upload host will be used. The message is worded for tech or biz domains
 * depending on the task's data type. The host is obtained by calling backupUploadHost() each time
 * the message is built.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.utils.TrackLog
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class TrackUploadTaskSendUploadRequest2(
        private val trackUploadTask: TrackUploadTask
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Any data type other than the BIZ value takes this tech-worded branch, not only a tech
        // type.
        if (trackUploadTask.dataType != DataType.BIZ.value()) { //default use techBackupDomain
            TrackLog.i(
                "TrackUpload", "appId=[" + trackUploadTask.appId + "] techGlobalDomain is not configured," +
                    " use techBackupDomain uploadHost=" + trackUploadTask.backupUploadHost()
            )
        } else { //default use bizBackupDomain
            TrackLog.i(
                "TrackUpload", "appId=[" + trackUploadTask.appId + "]" +
                    " bizGlobalDomain is not configured," +
                    " use bizBackupDomain uploadHost=" + trackUploadTask.backupUploadHost()
            )
        }
    }
}
