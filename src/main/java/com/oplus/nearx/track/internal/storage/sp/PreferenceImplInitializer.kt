/*
 * Builds a new SharePreferenceImpl from SharePreferenceHelper's context and preferences name when
 * invoked.
 */
package com.oplus.nearx.track.internal.storage.sp

internal object PreferenceImplInitializer : () -> SharePreferenceImpl {
    override fun invoke(): SharePreferenceImpl {
        return SharePreferenceImpl(SharePreferenceHelper.context.value, SharePreferenceHelper.preferencesName)
    }
}
