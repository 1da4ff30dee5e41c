/*
 * Logs the area-host list it was built with, along with the manager's appId and the test-device
 * flag; it changes no state.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.oplus.nearx.track.internal.utils.TrackLog

internal class RemoteAppConfigManagerCheckGlobalDomainControlUpdate1Inner(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean,
    private val areaHost: List<AreaHostEntity>
) : Function0<Unit> {
    override fun invoke() {
        TrackLog.logger.d(
            "RemoteConfigManager",
            "appId=[${manager.appId}] isTestDevice=[${isTest}] query appConfig success... globalDomain result: $areaHost",
            null
        )
    }

}
