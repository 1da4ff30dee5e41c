/*
 * Handles a fetched event-rule list. It rebuilds the cached rule map and records in AppRegistry
 * and shared preferences whether the list came back empty. It then notifies the manager's
 * eventRuleCallback, marks the rules as subscribed, and passes
 * RemoteAppConfigManagerCheckAppConfigControlUpdate3Inner to TrackLog.execute to persist each
 * rule's bitmap.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.common.content.AppRegistry
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import com.oplus.nearx.track.internal.utils.TrackLog
import java.util.concurrent.ConcurrentHashMap

internal class RemoteAppConfigManagerCheckAppConfigControlUpdate3(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) :
    Function1<List<EventRuleEntity>, Unit> {

    override fun invoke(result: List<EventRuleEntity>) {
        val cache = manager.configCache
        if (result.isNotEmpty()) {
            // Keys are eventType and eventId joined by an underscore, so type click with id 12
            // gives click_12. On a duplicate key the later rule wins, and an empty list keeps the
            // previous map.
            val dstMap = result.associateByTo(ConcurrentHashMap()) {
                "${it.eventType}_${it.eventId}"
            }
            cache.eventRules = dstMap
        }

        if (result.isNotEmpty()) {

            // The flag is cleared and persisted only while it is still set, so repeated non-empty
            // results write it once.
            if (AppRegistry.get(manager.appId).isFirstRequestEventRule) {
                AppRegistry.get(manager.appId).isFirstRequestEventRule = false
                SharePreferenceHelper.getSp(manager.appId).putBoolean(
                    "is_first_request_event_rule",
                    false
                )
            }

        } else {
            AppRegistry.get(manager.appId).isFirstRequestEventRule = true
            SharePreferenceHelper.getSp(manager.appId).putBoolean(
                "is_first_request_event_rule",
                true
            )

            TrackLog.logger.w(
                "RemoteConfigManager",
                "appId=[${manager.appId}] isTestDevice=[${isTest}] query appConfig success... eventRule result is empty allow upload"
            )
        }
        // The callback and the subscribed mark run for empty and non-empty results alike.
        manager.eventRuleCallback?.onSuccess()
        TrackLog.logger.d(
            "RemoteConfigManager",
            "appId=[${manager.appId}] isTestDevice=[${isTest}] query appConfig success... eventRule result: $result",
            null
        )
        manager.eventRuleSubscribed = true

        TrackLog.execute(RemoteAppConfigManagerCheckAppConfigControlUpdate3Inner(manager))
    }
}
