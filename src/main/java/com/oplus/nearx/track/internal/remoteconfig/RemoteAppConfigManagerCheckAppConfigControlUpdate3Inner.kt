/*
 * Persists each cached event rule's bitMapConfig into the app's shared preferences under the key
 * "<ruleKey>_dcc".
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.common.content.AppRegistry
import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper

internal class RemoteAppConfigManagerCheckAppConfigControlUpdate3Inner(private val manager: RemoteAppConfigManager) :
    Function0<Unit> {
    override fun invoke() {
        val appId = manager.appId
        // A rule is written when its stored value or its new value is nonzero: stored 5 with new 0
        // writes 0, while stored 0 with new 0 writes nothing.
        AppRegistry.get(appId).config.cache.eventRules.forEach { key, value ->

            if (value != null && (SharePreferenceHelper.getSp(appId)
                    .getLong("${key}_dcc") != 0L || value.bitMapConfig != 0L)
            ) {

                SharePreferenceHelper.getSp(appId).putLong(
                    "${key}_dcc",
                    value.bitMapConfig
                )
            }
        }

    }
}
