/*
 * Each call starts a new HandlerThread and returns an AppLifeHandler bound to that thread's
 * looper.
 */
package com.oplus.nearx.track.internal.common

import android.os.HandlerThread

/**
 *@Description 应用生命周期处理器
 */
internal class AppLifeManagerHandler(
    private val manager: AppLifeManager
) : () -> AppLifeHandler by {
    val thread = HandlerThread("START_END_EVENT_DATA_THREAD")
    thread.start()
    AppLifeHandler(manager, thread.looper)
}
