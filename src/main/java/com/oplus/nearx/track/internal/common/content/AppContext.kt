package com.oplus.nearx.track.internal.common.content

import android.content.Context

/**
 * Holds the application context of the track SDK, set by the first storage provider created in
 * the process.
 */
object AppContext {
    /**
     * Volatile, so a context set on one thread is seen by the others.
     */
    @Volatile
    private var context: Context? = null

    @JvmStatic
    val isInitialized: Boolean
        get() = context != null

    @JvmStatic
    fun setAppContext(context: Context) {
        this.context = context
    }

    @JvmStatic
    fun getContext(): Context = context ?: throw IllegalStateException("AppContext is not set")

    @JvmStatic
    fun get(): Context = getContext()
}
