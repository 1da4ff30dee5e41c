package com.oplus.nearx.track.internal.storage.sp

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Entry to the key-value stores of the track SDK: one shared by the whole app, one per app id.
 */
object SharePreferenceHelper {
    const val preferencesName = "track_sp"

    val context: Lazy<Context> = lazy(ContextInitializer)

    /**
     * Built on first use and shared by every caller of instance().
     */
    private val processImpl: Lazy<SharePreferenceProcessImpl> = lazy(SharePreferenceProcessImplInitializer)

    private val appIdStores = ConcurrentHashMap<Long, SharePreferenceImpl>()

    @JvmStatic
    fun instance(): SharePreferenceImpl = processImpl.value

    /**
     * One store per appId in the file track_sp_<appId>; appId 1001 gives track_sp_1001. Two
     * threads asking for the same new appId may each build a store, but both get the one the map
     * keeps.
     */
    @JvmStatic
    fun getInstance(appId: Long): SharePreferenceImpl =
        appIdStores.getOrPut(appId) { SharePreferenceProcessImpl(context.value, "${preferencesName}_$appId") }
}
