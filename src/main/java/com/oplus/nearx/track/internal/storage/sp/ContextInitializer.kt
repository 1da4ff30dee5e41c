/*
 * Returns the application Context from AppContext each time it is invoked, as a function object.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.Context

import com.oplus.nearx.track.internal.common.content.AppContext

internal object ContextInitializer : () -> Context {
    override fun invoke(): Context {
        return AppContext.getContext()
    }
}
