/*
 * Maps device build properties to an integer brand code. Checks run in a fixed order: ROM brand
 * prefix, brand prefix, the OnePlus check, then an exact OPPO brand match. The first check that
 * matches decides the code.
 */
package com.oplus.nearx.track.internal.utils

import android.text.TextUtils
import com.oplus.nearx.track.internal.common.BrandConstants
import com.oplus.nearx.track.internal.common.content.AppContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object BrandUtilsBrand2 : Lambda<Int>(0), Function0<Int> {
    override fun invoke(): Int {
        // brand codes: 2 prefix match, 3 OnePlus, 1 OPPO, -1 other
        return when {
            // The ROM brand is tested first. A device whose romBrand has the prefix returns 2 even
            // if its brand names OnePlus or OPPO.
            !TextUtils.isEmpty(BuildProps.romBrand) && BuildProps.romBrand.startsWith(BrandConstants.BRAND_PREFIX, true) -> 2
            !TextUtils.isEmpty(BuildProps.brand) && BuildProps.brand.startsWith(BrandConstants.BRAND_PREFIX, true) -> 2
            // This comes before the OPPO test, so a device whose brand is OPPO but that reports
            // the OnePlus system feature returns 3.
            isBrandOneplus() -> {
                3
            }
            !TextUtils.isEmpty(BuildProps.brand) && BuildProps.brand.equals(BrandConstants.BRAND_OPPO, ignoreCase = true) -> 1
            else -> -1
        }
    }

    /**
     * Returns true on a case-insensitive exact brand match. Otherwise it falls back to the package
     * manager's system feature query. Any exception thrown is logged and the result is false.
     */
    private fun isBrandOneplus(): Boolean {
        return kotlin.runCatching {
            when {
                BuildProps.brand.isNotEmpty() && BuildProps.brand.equals(BrandConstants.BRAND_ONEPLUS, true) -> true
                else -> AppContext.get().packageManager.hasSystemFeature(BrandConstants.ONEPLUS_FEATURE)
            }
        }.onFailure {
            TrackLog.e(TAG, "isBrandOneplus error = [${it.throwableToString()}]")
        }.getOrDefault(false)
    }


    private const val TAG = "BrandUtils"
}
