/*
 * Returns true only when the app's package name exactly equals the main process name reported by
 * ProcessInfo.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.content.AppContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object ProcessUtilIsMainProcess2 : Lambda<Boolean>(0), Function0<Boolean> {
    override fun invoke(): Boolean {
        return AppContext.get().packageName == ProcessInfo.mainProcessName()
    }
}
