package com.oplus.nearx.track.internal.storage.sp

import android.content.Context
import android.content.SharedPreferences

/**
 * The same store shared by all processes of the app through MultiProcessSharedPreferencesProvider.
 */
class SharePreferenceProcessImpl(context: Context, name: String) : SharePreferenceImpl(context, name) {
    /**
     * Replaces the local file of the base class, whose lazy value is then never opened.
     */
    override val sp: SharedPreferences by lazy { MultiProcessSharedPreferences(context, name, Context.MODE_PRIVATE) }
}
