/*
 * Stores a fetched AppConfigFlexibleEntity in the manager's config cache and stops the control
 * manager when that config disables track upload.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigFlexibleEntity
import com.oplus.nearx.track.internal.utils.TrackLog

internal class RemoteAppConfigManagerCheckAppConfigControlUpdate2(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) :
    Function1<AppConfigFlexibleEntity, Unit> {
    override fun invoke(appConfigFlexibleEntity: AppConfigFlexibleEntity) {
        TrackLog.logger.d(
            "RemoteConfigManager",
            "appId=[${manager.appId}] isTestDevice=[${isTest}] query appConfigFlexibleEntity success... appConfigFlexibleEntity result: $appConfigFlexibleEntity",
            null
        )
        val cache = manager.configCache
        cache.flexibleConfig = appConfigFlexibleEntity

        // Only the false case acts: a true value restarts nothing here, and a null controlManager
        // turns the stop into a no-op.
        if (!appConfigFlexibleEntity.enableUploadTrack) {
            manager.controlManager?.stop()
        }
    }
}
