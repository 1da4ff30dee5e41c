/*
 * Logs at info level that the request to the task's current uploadHost failed, including the
 * response message, and that the backup upload host will be used. The tech or biz wording follows
 * the task's data type.
 */
package com.oplus.nearx.track.internal.upload

import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.utils.TrackLog
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import response.UploadResponse

internal class TrackUploadTaskSendUploadRequest3(
        private val trackUploadTask: TrackUploadTask,
        private val response: Ref.ObjectRef<UploadResponse?>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // Every data type except the BIZ value gets the tech wording here.
        if (trackUploadTask.dataType != DataType.BIZ.value()) { //default use techBackupDomain
            TrackLog.i(
                "TrackUpload",
                "appId=[" + trackUploadTask.appId + "] techGlobalDomain uploadHost=" + trackUploadTask.uploadHost +
                    " request error =" + response.element!!.msg +
                    ", use techBackupDomain uploadHost=" + trackUploadTask.backupUploadHost()
            )
        } else { //default use bizBackupDomain
            TrackLog.i(
                "TrackUpload",
                "appId=[" + trackUploadTask.appId + "] bizGlobalDomain uploadHost=" + trackUploadTask.uploadHost +
                    " request error " + response.element!!.msg +
                    ", use bizBackupDomain uploadHost=" + trackUploadTask.backupUploadHost()
            )
        }
    }
}
