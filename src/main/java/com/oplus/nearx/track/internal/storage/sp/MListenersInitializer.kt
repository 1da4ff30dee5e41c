/*
 * Creates a fresh, empty WeakHashMap on each invocation, so listener keys that are no longer
 * strongly referenced elsewhere drop out without explicit removal.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.SharedPreferences

import java.util.WeakHashMap

internal object MListenersInitializer : () -> WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Any> {
    override fun invoke(): WeakHashMap<SharedPreferences.OnSharedPreferenceChangeListener, Any> {
        return WeakHashMap()
    }
}
