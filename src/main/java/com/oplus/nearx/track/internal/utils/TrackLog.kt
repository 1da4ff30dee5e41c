/*
 * Each Logger level writes to android.util.Log under "Track." plus the tag, and formats the
 * message only when arguments are given; the object's log and i shortcuts pass no arguments, so
 * their text goes out as written.
 */
package com.oplus.nearx.track.internal.utils

import android.util.Log

/**
 * Log entry of the track SDK: every line goes to logcat under the caller's tag, prefixed "Track.".
 */
object TrackLog {

    class Logger {
        /**
         * A non-null throwable adds its stack trace to the entry.
         */
        fun v(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
            Log.v(PREFIX + tag, format(format, obj), throwable)
        }

        fun d(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
            Log.d(PREFIX + tag, format(format, obj), throwable)
        }

        fun i(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
            Log.i(PREFIX + tag, format(format, obj), throwable)
        }

        fun w(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
            Log.w(PREFIX + tag, format(format, obj), throwable)
        }

        fun e(tag: String, format: String, throwable: Throwable? = null, vararg obj: Any?) {
            Log.e(PREFIX + tag, format(format, obj), throwable)
        }

        /**
         * Unlike d, the message is never run through String.format.
         */
        fun log(tag: String, msg: String, throwable: Throwable? = null) {
            Log.d(PREFIX + tag, msg, throwable)
        }

        /**
         * With no arguments the text is kept as is, so "50% done" logs unchanged; with arguments,
         * "%d%%" and 5 give "5%".
         */
        private fun format(format: String, obj: Array<out Any?>): String {
            return if (obj.isEmpty()) format else String.format(format, *obj)
        }
    }

    private const val PREFIX = "Track."

    @JvmField
    val logger = Logger()

    @JvmStatic
    fun log(tag: String, msg: String) = logger.log(tag, msg)

    @JvmStatic
    fun i(tag: String, msg: String) = logger.i(tag, msg)
}
