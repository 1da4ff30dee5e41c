package com.oplus.nearx.track.internal.utils

import android.app.Application

/**
 * Name of the process this code runs in.
 */
object ProcessInfo {
    @JvmStatic
    fun currentProcessName(): String = Application.getProcessName() ?: ""

    /**
     * "com.app:push" gives "com.app". A name with no colon comes back unchanged.
     */
    @JvmStatic
    fun mainProcessName(): String = currentProcessName().substringBefore(':')
}
