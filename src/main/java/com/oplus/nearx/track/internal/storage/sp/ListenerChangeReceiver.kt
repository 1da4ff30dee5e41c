/*
 * Receives preference-change broadcasts and, when the intent's name matches this instance's
 * preferences name, notifies every currently registered listener once for each changed key in the
 * intent's value list.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ListenerChangeReceiver(private val preferences: MultiProcessSharedPreferences) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val name = intent.getStringExtra("name")
        val list: List<String> = intent.getSerializableExtra("value") as List<String>
        if (preferences.name == name) {
            // A snapshot copy is used, so a listener that registers or unregisters during its
            // callback does not alter the set being looped over.
            val listeners = HashSet(preferences.mListeners.value.keys)
            // Changed keys are reported from last to first
            for (key in list.asReversed()) {
                for (listener in listeners) {
                    listener.onSharedPreferenceChanged(preferences, key)
                }
            }
        }
    }
}
