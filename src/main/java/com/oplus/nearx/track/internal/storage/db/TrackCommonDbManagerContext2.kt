/*
 * Returns the context held by AppContext, for use as a lazily supplied Context.
 */
package com.oplus.nearx.track.internal.storage.db

import android.content.Context
import com.oplus.nearx.track.internal.common.content.AppContext

private object TrackCommonDbManagerContext2 : Function0<Context> {
    override fun invoke(): Context {
        return AppContext.getContext()
    }
}
