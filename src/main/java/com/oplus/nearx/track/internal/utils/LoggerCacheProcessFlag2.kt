/*
 * Returns the current process name wrapped in brackets; for example, a process named app:push
 * gives [app:push].
 */
package com.oplus.nearx.track.internal.utils

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object LoggerCacheProcessFlag2 : Lambda<String>(0), Function0<String> {
    override fun invoke(): String {
        return "[" + ProcessInfo.currentProcessName() + "]"
    }

}
