/*
 * Each call starts a new HandlerThread and returns a Handler on its looper that passes messages to
 * a new PosterCallback.
 */
package com.oplus.nearx.track.internal.common.content

import android.os.Handler
import android.os.HandlerThread

/**
 * @Description 全局配置辅助线程
 */
internal object GlobalConfigHelperPoster : () -> Handler by {
    val handlerThread = HandlerThread("track_thread_poster")
    handlerThread.start()
    Handler(handlerThread.looper, PosterCallback())
}
