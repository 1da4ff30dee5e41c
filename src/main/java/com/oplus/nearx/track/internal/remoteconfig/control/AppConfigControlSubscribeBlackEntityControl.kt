/*
 * Logs a failed blacklist subscription under the AppConfigControl tag; only the throwable's
 * message reaches the log.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.track.internal.utils.TrackLog

/** 黑名单订阅出错时记录日志
 */
private object AppConfigControlSubscribeBlackEntityControl : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        TrackLog.log("AppConfigControl", "blackEntity subscribe error: ${error.message}")
    }
}
