/*
 * Process-wide holder of the shared track database. The DAO is built on the first read of
 * commonDaoLazy, and AppContext is read only then, so the context must be set before that first
 * read or getContext throws IllegalStateException.
 */
package com.oplus.nearx.track.internal.storage.db

import android.content.Context
import com.oplus.nearx.track.internal.common.content.AppContext
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDaoImpl

/**
 * The databases of the track SDK, each opened on first use.
 */
object StorageDatabases {
    private const val DB_NAME = "track_common_db"

    private val contextLazy: Lazy<Context> = lazy { AppContext.getContext() }

    @JvmStatic
    val commonDaoLazy: Lazy<TrackCommonDao> = lazy { TrackCommonDaoImpl(contextLazy.value, DB_NAME) }
}
