/*
 * Reads and writes values of one named preferences file, opened on first access; a subclass swaps
 * the store by overriding sp.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.Context
import android.content.SharedPreferences

/**
 * Key-value store of the track SDK on one SharedPreferences file of this process.
 */
open class SharePreferenceImpl(private val context: Context, private val name: String) {

    protected open val sp: SharedPreferences by lazy { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    fun getString(key: String, defValue: String?): String? = sp.getString(key, defValue)

    fun getLong(key: String, defValue: Long = 0L): Long = sp.getLong(key, defValue)

    fun getBoolean(key: String, defValue: Boolean = false): Boolean = sp.getBoolean(key, defValue)

    /**
     * apply() writes to disk in the background, and readers see the new value at once.
     */
    fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()
}
