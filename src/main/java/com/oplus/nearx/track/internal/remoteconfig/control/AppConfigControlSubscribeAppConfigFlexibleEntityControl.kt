/*
 * Logs a failed app flexible-config subscription under the AppConfigControl tag, recording only
 * the throwable's message, not its stack trace.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import com.oplus.nearx.track.internal.utils.TrackLog

/** app 柔性点配置订阅出错时记录日志
 */
private object AppConfigControlSubscribeAppConfigFlexibleEntityControl : Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        TrackLog.log("AppConfigControl", "appFlexibleConfig subscribe error: ${error.message}")
    }
}
