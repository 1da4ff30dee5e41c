/*
 * Each getter wraps the Bundle read in runCatching, so an exception while reading gives the
 * default (or null) instead of reaching the caller.
 */
package com.oplus.nearx.track.internal.utils

import android.os.Bundle

/**
 * Reads values out of a Bundle received over a provider call; any failure gives the default.
 */
object BundleUtils {
    /**
     * Both a missing key and a failed read give defValue.
     */
    @JvmStatic
    fun getLong(bundle: Bundle, key: String, defValue: Long = 0L): Long =
        runCatching { bundle.getLong(key, defValue) }.getOrDefault(defValue)

    @JvmStatic
    fun getInt(bundle: Bundle, key: String, defValue: Int = 0): Int =
        runCatching { bundle.getInt(key, defValue) }.getOrDefault(defValue)

    @JvmStatic
    fun getString(bundle: Bundle, key: String): String? =
        runCatching { bundle.getString(key) }.getOrNull()

    @JvmStatic
    fun getIterable(bundle: Bundle, key: String): Iterable<*>? =
        runCatching {
            // An array value is wrapped as an Iterable; any other value, or none, gives null.
            @Suppress("DEPRECATION")
            when (val value = bundle.get(key)) {
                is Iterable<*> -> value
                is Array<*> -> value.asIterable()
                else -> null
            }
        }.getOrNull()
}
