/*
 * Returns a per-app UUID stored in shared preferences under app_uuid. It is generated once and
 * then persisted, so later calls read the same value back.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.storage.sp.SharePreferenceHelper
import java.util.UUID
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PhoneMsgUtilAppUuid2 : Lambda<String>(0), Function0<String> {
    override fun invoke(): String {
        var uuid: String? =
            SharePreferenceHelper.instance().getString("app_uuid", null)
        // Only a missing (null) entry triggers generation; any stored string is returned
        // unchanged.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            SharePreferenceHelper.instance().put("app_uuid", uuid)
        }
        return uuid
    }
}
