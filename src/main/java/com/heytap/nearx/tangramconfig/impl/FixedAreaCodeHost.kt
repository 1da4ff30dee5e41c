package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.AreaHost

/**
 * Area host that always returns the given config update url.
 */
class FixedAreaCodeHost(private val configUrl: String) : AreaHost {
    /**
     * Nothing to set up, since the url is fixed at construction.
     */
    override fun onAttach(cloudConfig: TangramConfigCtrl) {

    }

    override val configUpdateUrl: String
        get() {
            return configUrl
        }

}
