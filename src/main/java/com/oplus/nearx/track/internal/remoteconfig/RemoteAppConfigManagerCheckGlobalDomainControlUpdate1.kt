/*
 * Routes fetched area-host entries into the config cache by tag: BIZ sets bizHost and TECH sets
 * techHost.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.tangramconfig.AreaHostEntity
import com.oplus.nearx.track.internal.utils.TrackLog
import kotlin.reflect.w

internal class RemoteAppConfigManagerCheckGlobalDomainControlUpdate1(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) :
    Function1<List<AreaHostEntity>, Unit> {
    override fun invoke(areaHost: List<AreaHostEntity>) {
        // Receives the whole list before any host is cached.
        w.F(RemoteAppConfigManagerCheckGlobalDomainControlUpdate1Inner(manager, isTest, areaHost))
        val cache = manager.configCache
        // Other tags are logged as errors and skipped. When a tag repeats, the last host wins, and
        // an empty list changes nothing.
        areaHost.forEach {
            val tag = it.tag
            if (tag == "BIZ") {
                cache.bizHost = it.host
            } else if (tag == "TECH") {
                cache.techHost = it.host
            } else {
                TrackLog.logger.e("AppGlobalCloudConfig", "globalDomain tag not in [BIZ,TECH]")
            }
        }

    }
}
