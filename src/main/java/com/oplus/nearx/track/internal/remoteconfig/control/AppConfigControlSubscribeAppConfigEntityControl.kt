/*
 * Logs a failed app config subscription under the AppConfigControl tag, keeping only the
 * throwable's message.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.track.internal.utils.TrackLog

/** app 配置订阅出错时记录日志
 */
private object AppConfigControlSubscribeAppConfigEntityControl : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        TrackLog.log("AppConfigControl", "appConfig subscribe error: ${error.message}")
    }
}
