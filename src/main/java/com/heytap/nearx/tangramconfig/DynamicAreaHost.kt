/*
 * Exposes area host selection by passing URL lookup to an inner CloudConfigInnerHost. On attach it
 * registers the country code annotation parser and an entity adapter at position 0, then lets the
 * inner host attach.
 */
package com.heytap.nearx.tangramconfig

import com.heytap.nearx.tangramconfig.impl.AreaHostAdapter
import com.heytap.nearx.tangramconfig.impl.CountryCodeHandler
import com.heytap.nearx.tangramconfig.api.AreaHost

internal class DynamicAreaHost : AreaHost {
    private val innerHost: CloudConfigInnerHost = CloudConfigInnerHost()

    companion object {

        const val STATE_UNMATCHED = 0
        const val STATE_MATCHED = 1
        const val STATE_SPLICE = 2

        // Also used as the log tag by CloudConfigInnerHost.
        const val TAG = "DynamicAreaHost"

        private val WHO_IS_YOUR_LOWER = byteArrayOf('o'.code.toByte(), 'p'.code.toByte(), 'p'.code.toByte(), 'o'.code.toByte())

        // These property keys are built at runtime from the byte array instead of literals, and
        // are internal so other classes in the module can read them.
        internal val USER_REGION = "persist.sys." + String(WHO_IS_YOUR_LOWER) + ".region"
        internal val TRACK_REGION = "ro." + String(WHO_IS_YOUR_LOWER) + ".regionmark"

        const val USER_OPPO_REGION = "persist.sys.oppo.region"
        const val USER_OPLUS_REGION = "persist.sys.oplus.region"
        const val USER_PI_REGION = "ro.oplus.pipeline.region"

        const val TRACK_OP_REGION = "ro.vendor.oplus.regionmark"
        const val TRACK_BOOT_REGION = "ro.boot.regionmark"
    }

    override fun getConfigUpdateUrl(): String = innerHost.getConfigUpdateUrl()

    override fun onAttach(cloudConfig: TangramConfigCtrl) {
        // Parser and adapter are added to the controller before the inner host stores it and
        // appends its hardcode source.
        cloudConfig.registerAnnotationParser(CountryCodeHandler.DEFAULT_PARSER)
        cloudConfig.appendEntityAdapter(0, AreaHostAdapter.FACTORY)
        innerHost.onAttach(cloudConfig)
    }
}
