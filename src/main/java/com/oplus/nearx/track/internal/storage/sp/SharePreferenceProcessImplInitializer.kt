/*
 * Builds a new SharePreferenceProcessImpl from SharePreferenceHelper's context value and
 * preferences name on each invocation.
 */
package com.oplus.nearx.track.internal.storage.sp

internal object SharePreferenceProcessImplInitializer : () -> SharePreferenceProcessImpl {
    override fun invoke(): SharePreferenceProcessImpl {
        return SharePreferenceProcessImpl(SharePreferenceHelper.context.value, SharePreferenceHelper.preferencesName)
    }
}
