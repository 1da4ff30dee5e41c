package com.oplus.nearx.track.internal.utils

import android.app.Application

/**
 * Name of the process this code runs in, and whether it is the app's main process (the one named
 * like the package).
 */
object ProcessInfo {
    private val isMain: Boolean by lazy { ProcessUtilIsMainProcess2.invoke() }

    private val processFlag: String by lazy { LoggerCacheProcessFlag2.invoke() }

    @JvmStatic
    fun currentProcessName(): String = Application.getProcessName() ?: ""

    @JvmStatic
    fun mainProcessName(): String = currentProcessName()

    @JvmStatic
    fun processName(): String = currentProcessName()

    @JvmStatic
    fun isMainProcess(): Boolean = isMain

    /** "[process name]", the prefix of log lines written from this process. */
    @JvmStatic
    fun processFlag(): String = processFlag
}
