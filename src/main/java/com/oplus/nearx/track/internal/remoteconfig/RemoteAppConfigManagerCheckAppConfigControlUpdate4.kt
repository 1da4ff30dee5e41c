/*
 * On an event-rule subscription error, reports failure for the manager's appId to
 * eventRuleCallback, if one is set, and logs the error message. eventRuleSubscribed is left
 * unchanged.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.utils.TrackLog

internal class RemoteAppConfigManagerCheckAppConfigControlUpdate4(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) :
    Function1<Throwable, Unit> {
    override fun invoke(error: Throwable) {
        manager.eventRuleCallback?.onFailure(manager.appId)
        TrackLog.logger.d(
            "RemoteConfigManager",
            "appId=[${manager.appId}] isTestDevice=[${isTest}] eventRule subscribe error: ${error.message}",
            null
        )
    }
}
