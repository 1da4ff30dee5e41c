/*
 * SharedPreferences where every read and write is a ContentResolver call to a provider in the
 * app's own package, with the file name and operation in the URI path. Reads send the mode, key
 * and default as selectionArgs and take the answer from the returned cursor's extras, falling back
 * to the default when nothing comes back. Edits collect values in ContentValues and send them in
 * one update on commit or apply. Listener registration is also passed to the provider. A receiver
 * for this file's broadcast action stays registered while listeners remain.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.ContentValues
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import java.util.WeakHashMap

/**
 * SharedPreferences of one file that reads and writes through MultiProcessSharedPreferencesProvider,
 * so every process of the app sees the same values.
 */
class MultiProcessSharedPreferences(
    private val context: Context,
    val name: String,
    private val mode: Int
) : SharedPreferences {

    val mListeners: Lazy<WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Any>> =
        lazy(MListenersInitializer)

    private var receiver: ListenerChangeReceiver? = null

    private fun uri(path: String): Uri =
        Uri.parse("content://${context.packageName}.Track.MultiProcessSharedPreferencesProvider/$name/$path")

    /**
     * selectionArgs are always three strings: the mode, the key or "", and the default's toString
     * or "". The cursor is closed after its extras are read, and a null cursor yields null.
     */
    private fun query(path: String, key: String?, defValue: Any?): Bundle? {
        return context.contentResolver.query(
            uri(path), null, null, arrayOf(mode.toString(), key ?: "", defValue?.toString() ?: ""), null
        )?.use { it.extras }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getAll(): MutableMap<String, *> {
        // The map arrives as a Serializable under "value". Anything that is not a Map gives an
        // empty result, and the caller receives a new HashMap copy.
        @Suppress("DEPRECATION")
        val all = query("getAll", null, null)?.getSerializable("value") as? Map<String, *>
        return HashMap(all ?: emptyMap<String, Any>())
    }

    override fun getString(key: String, defValue: String?): String? =
        query("getString", key, defValue)?.getString("value", defValue) ?: defValue

    /**
     * Sets are not read from the provider; the given default is returned as is.
     */
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? = defValues

    override fun getInt(key: String, defValue: Int): Int =
        query("getInt", key, defValue)?.getInt("value", defValue) ?: defValue

    override fun getLong(key: String, defValue: Long): Long =
        query("getLong", key, defValue)?.getLong("value", defValue) ?: defValue

    override fun getFloat(key: String, defValue: Float): Float =
        query("getFloat", key, defValue)?.getFloat("value", defValue) ?: defValue

    override fun getBoolean(key: String, defValue: Boolean): Boolean =
        query("getBoolean", key, defValue)?.getBoolean("value", defValue) ?: defValue

    /**
     * Gives false when the provider sends no answer.
     */
    override fun contains(key: String): Boolean =
        query("contains", key, null)?.getBoolean("value", false) ?: false

    override fun edit(): SharedPreferences.Editor = EditorImpl()

    @Synchronized
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // Listeners are weak keys, so one the caller no longer references can drop out without
        // being unregistered.
        mListeners.value[listener] = this
        query("registerOnSharedPreferenceChangeListener", null, null)
        if (receiver == null) {
            receiver = ListenerChangeReceiver(this)
            val action = "${MultiProcessSharedPreferences::class.java.name}_$name"
            // One receiver per instance, made with the first listener. Its action is the class
            // name, an underscore and the file name, and RECEIVER_NOT_EXPORTED keeps out
            // broadcasts from other apps.
            context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        }
    }

    @Synchronized
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // The provider is told only when this listener was registered here.
        if (mListeners.value.remove(listener) != null) {
            query("unregisterOnSharedPreferenceChangeListener", null, null)
        }
        // The receiver is dropped once no listener is left, including listeners the weak map has
        // released.
        if (mListeners.value.isEmpty() && receiver != null) {
            context.unregisterReceiver(receiver)
            receiver = null
        }
    }

    private inner class EditorImpl : SharedPreferences.Editor {
        private val values = ContentValues()
        private var clear = false

        override fun putString(key: String, value: String?) = apply { values.put(key, value) }
        /**
         * String sets are ignored and never sent.
         */
        override fun putStringSet(key: String, values: MutableSet<String>?) = this
        override fun putInt(key: String, value: Int) = apply { values.put(key, value) }
        override fun putLong(key: String, value: Long) = apply { values.put(key, value) }
        override fun putFloat(key: String, value: Float) = apply { values.put(key, value) }
        override fun putBoolean(key: String, value: Boolean) = apply { values.put(key, value) }
        /**
         * A removed key is sent as a null value.
         */
        override fun remove(key: String) = apply { values.putNull(key) }
        override fun clear() = apply { clear = true }

        /**
         * selectionArgs carry the mode and the clear flag. The result is true when the provider
         * reports at least one updated row.
         */
        private fun send(path: String): Boolean = context.contentResolver.update(
            uri(path), values, null, arrayOf(mode.toString(), clear.toString())
        ) > 0

        override fun commit(): Boolean = send("commit")

        override fun apply() {
            // Same request as commit, with its result discarded.
            send("apply")
        }
    }
}
