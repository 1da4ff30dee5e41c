/*
 * Serves SharedPreferences reads, writes and listener bookkeeping through content-provider calls
 * keyed by URI codes. The first path segment names the preferences file and selectionArgs[0]
 * carries its mode. query answers reads and listener counting by packing the result into a Bundle
 * carried on an empty cursor. update applies batched edits and broadcasts the changed keys.
 * listenersCount links the two, because update only computes changed keys while a name has
 * listeners. onCreate must run first, since it sets the authority and the URI routes.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.utils.TrackLog

class MultiProcessSharedPreferencesProvider : BaseStorageProvider() {

    companion object {
        /**
         * Shared by every instance in the process; reading it before onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var authority: String
        lateinit var authorityUri: Uri
    }

    /**
     * Starts with no routes, so any match before onCreate returns NO_MATCH and falls to the
     * logging branch.
     */
    var uriMatcher =
        UriMatcher(UriMatcher.NO_MATCH)


    /**
     * Net listener count per preferences name, changed only by query codes 10 and 11.
     */
    val listenersCount: HashMap<String, Int> by lazy { HashMap<String, Int>() }


    /**
     * context!! throws if the provider is not yet attached.
     */
    fun getSharedPreferences2(mode: Int, name: String): SharedPreferences {
        return context!!.getSharedPreferences(name, mode)
    }

    /**
     * A null or empty list sends nothing. The action is "<MultiProcessSharedPreferences class
     * name>_<name>" and is limited to this app's package.
     */
    fun sendChangeBroadcast(name: String, value: ArrayList<String>?) {
        if (value == null || value.isEmpty()) {
            return
        }
        context?.let {
            val intent = Intent()
            intent.action = String.format(
                "%1\$s_%2\$s",
                MultiProcessSharedPreferences::class.java.name,
                name
            )
            intent.setPackage(it.packageName)
            intent.putExtra("name", name)
            intent.putExtra("value", value)
            it.sendBroadcast(intent)
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("No external insert")
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw UnsupportedOperationException("No external delete")

    }

    /**
     * Expects a path of "<name>/apply" or "<name>/commit" and selectionArgs of [mode, clear flag].
     * Both are parsed before the URI is matched. Returns 1 on success, and 0 for a failed commit
     * or an unknown URI.
     */
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        val name = uri.pathSegments[0]
        val mode = selectionArgs!![0].toInt()
        val sp = getSharedPreferences2(mode, name)
        val match = uriMatcher.match(uri)
        var result = 0
        when (match) {
            8, 9 -> {
                // The full current map is read only when someone listens, so new values can be
                // compared with old ones.
                val hasListeners = listenersCount[name] != null && listenersCount[name]!! > 0
                var changeList: ArrayList<String>? = null
                var all: Map<String, *> = emptyMap<String, Any>()
                if (hasListeners) {
                    changeList = ArrayList()
                    all = sp.all
                }

                val edit = sp.edit()
                // toBoolean yields true only for "true", ignoring case; any other text means no
                // clear.
                val isClean = selectionArgs[1].toBoolean()
                // With clear set, every existing key is reported as changed. The editor's clear
                // takes effect before the puts from this same batch.
                if (isClean) {
                    if (hasListeners && all.isNotEmpty()) {
                        val iterator = all.iterator()
                        while (iterator.hasNext()) {
                            val entry = iterator.next()
                            changeList?.add(entry.key)
                        }
                    }

                    edit.clear()
                }
                if (values != null) {
                    val valueSet = values.valueSet()
                    for (str in valueSet) {
                        val key = str.key
                        val value = str.value
                        // A null value or RemovedValueMarker means delete. The key counts as
                        // changed only if it existed before.
                        if (value is RemovedValueMarker || value == null) {
                            edit.remove(key)
                            if (hasListeners && all.containsKey(key) && changeList != null) {
                                changeList.add(key)
                            }
                        } else if (hasListeners && changeList != null) {
                            // A new key or a different value counts as changed. For example, if
                            // the old "a" is 1, a new value of 1 is not added, but 2 is.
                            if (!all.containsKey(key) || (all.containsKey(key) && !value.equals(all[key]))) {
                                changeList.add(key)
                            }
                        }

                        // Values of any other type, such as Double, are dropped without being
                        // written.
                        when (value) {
                            is String -> edit.putString(key, value)
                            is Int -> edit.putInt(key, value)
                            is Long -> edit.putLong(key, value)
                            is Float -> edit.putFloat(key, value)
                            is Boolean -> edit.putBoolean(key, value)
                        }
                    }
                }
                // Nothing changed for the registered listeners: skip writing
                if (!hasListeners || changeList == null || changeList.isNotEmpty()) {
                    // apply returns before the write reaches disk, so code 8 always reports 1.
                    // Code 9 reports 1 and broadcasts only when commit succeeds.
                    when (match) {
                        8 -> {
                            edit.apply()
                            sendChangeBroadcast(name, changeList)
                            result = 1
                        }
                        9 -> if (edit.commit()) {
                            sendChangeBroadcast(name, changeList)
                            result = 1
                        }
                    }
                } else {
                    // Listeners exist but nothing differs, so success is reported without writing
                    // or broadcasting.
                    result = 1
                }

                values?.clear()
            }
            else -> TrackLog.logger.log(
                "MultiProcessSharedPreferencesProvider",
                "At update, This is Unknown Uri：" + uri + ", AUTHORITY = " + authority,
                null
            )
        }
        return result
    }

    /**
     * Every code expects selectionArgs of [mode, key, defValue], even getAll and the listener
     * codes. For the typed getters, defValue is parsed to that type (for example "5" for getInt),
     * and text that cannot be parsed throws. The answer is always placed in the Bundle under
     * "value".
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val name = uri.pathSegments[0]
        val mode = selectionArgs!![0].toInt()
        val key = selectionArgs[1]
        val defValue = selectionArgs[2]
        val bundle = Bundle()
        when (uriMatcher.match(uri)) {
            1 -> {
                val mSP = getSharedPreferences2(mode, name)
                val all: Map<String, *> = mSP.all
                // The whole map is serialized into the bundle in a single entry.
                bundle.putSerializable("value", all as HashMap<String, *>)
            }
            2 -> {
                val mSP = getSharedPreferences2(mode, name)
                bundle.putString("value", mSP.getString(key, defValue))
            }
            3 -> {
                val mSP = getSharedPreferences2(mode, name)
                bundle.putInt("value", mSP.getInt(key, defValue.toInt()))
            }
            4 -> {
                val mSP = getSharedPreferences2(mode, name)
                bundle.putLong("value", mSP.getLong(key, defValue.toLong()))
            }
            5 -> {
                val mSP = getSharedPreferences2(mode, name)
                bundle.putFloat("value", mSP.getFloat(key, defValue.toFloat()))
            }
            6 -> {
                val mSP = getSharedPreferences2(mode, name)
                bundle.putBoolean("value", mSP.getBoolean(key, defValue.toBoolean()))
            }
            7 -> {
                val mSP = getSharedPreferences2(mode, name)
                bundle.putBoolean("value", mSP.contains(key))
            }

            // Registration increments the count. The boolean checks that the stored count equals
            // the computed one, so it is true once stored.
            10 -> {
                val listenerCount = listenersCount[name] ?: 0
                val count = listenerCount + 1
                listenersCount[name] = count
                val putBoolean = count == (listenersCount[name] ?: 0)
                bundle.putBoolean("value", putBoolean)
            }
            // Unregistration decrements the count. Reaching 0 or below removes the name, so update
            // stops computing changes; for example, a count of 1 becomes 0, the name is removed,
            // and the result is true.
            11 -> {
                val listenerCount = listenersCount[name] ?: 0
                val count = listenerCount - 1
                if (count <= 0) {
                    listenersCount.remove(name)
                    val putBoolean = !listenersCount.containsKey(name)
                    bundle.putBoolean("value", putBoolean)
                } else {
                    listenersCount[name] = count
                    val putBoolean = count == (listenersCount[name] ?: 0)
                    bundle.putBoolean("value", putBoolean)
                }
            }
            else -> TrackLog.logger.log(
                "MultiProcessSharedPreferencesProvider",
                "At query, This is Unknown Uri：" + uri + ", AUTHORITY = " + authority,
                null
            )
        }
        // The cursor has no columns and no rows; the Bundle is the only payload.
        val cursor = BundleCursor(arrayOf(), 0)
        cursor.setBundle(bundle)
        return cursor
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException("No external call")
    }

    override fun onCreate(): Boolean {
        super.onCreate()
        authority = "${context?.packageName}.Track.MultiProcessSharedPreferencesProvider"
        authorityUri = Uri.parse("content://$authority")
        TrackLog.logger.log("MultiProcessSharedPreferencesProvider", "AUTHORITY:$authority", null)
        TrackLog.logger.log("MultiProcessSharedPreferencesProvider", "AUTHORITY_URI:$authorityUri", null)
        uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        uriMatcher.addURI(authority, "*/getAll", 1)
        uriMatcher.addURI(authority, "*/getString", 2)
        uriMatcher.addURI(authority, "*/getInt", 3)
        uriMatcher.addURI(authority, "*/getLong", 4)
        uriMatcher.addURI(authority, "*/getFloat", 5)
        uriMatcher.addURI(authority, "*/getBoolean", 6)
        uriMatcher.addURI(authority, "*/contains", 7)
        uriMatcher.addURI(authority, "*/apply", 8)
        uriMatcher.addURI(authority, "*/commit", 9)
        uriMatcher.addURI(authority, "*/registerOnSharedPreferenceChangeListener", 10)
        uriMatcher.addURI(authority, "*/unregisterOnSharedPreferenceChangeListener", 11)
        return true
    }
}
