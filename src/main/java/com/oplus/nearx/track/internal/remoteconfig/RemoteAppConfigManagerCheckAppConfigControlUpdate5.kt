/*
 * Caches a fetched event blacklist as a map keyed like the event rules, "<eventType>_<eventId>",
 * and logs the result.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.utils.TrackLog
import java.util.concurrent.ConcurrentHashMap

internal class RemoteAppConfigManagerCheckAppConfigControlUpdate5(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) :
    Function1<List<EventBlackEntity>, Unit> {
    override fun invoke(result: List<EventBlackEntity>) {
        val cache = manager.configCache
        // An empty list leaves the previous blackEventRules in place; on a duplicate key the later
        // entry wins.
        if (result.isNotEmpty()) {
            val dstMap = result.associateByTo(ConcurrentHashMap()) {
                "${it.eventType}_${it.eventId}"
            }
            cache.blackEventRules = dstMap
        }
        TrackLog.logger.d(
            "RemoteConfigManager",
            "appId=[${manager.appId}] isTestDevice=[${isTest}] query appConfig success... blackEventRule result: $result",
            null
        )
    }
}
