/*
 * Builds the common-data DAO. AppContext.useTapDatabase chooses between a TapCommonDao over the
 * shared TapDatabase and a ProviderCommonDao that works through a Context.
 */
package com.oplus.nearx.track.internal.storage.db

import android.content.Context
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.AppContext
import com.oplus.nearx.track.internal.storage.db.common.dao.ProviderCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TapCommonDao
import com.oplus.nearx.track.internal.storage.db.common.dao.TrackCommonDao

private object TrackCommonDbManagerCommonDao2 : Function0<TrackCommonDao> {
    override fun invoke(): TrackCommonDao {
        return if (AppContext.useTapDatabase) {
            // Reading the lazy value can create the database on first use.
            val contextValue: TapDatabase = StorageDatabases.getDatabaseLazy().value
            TapCommonDao(contextValue)
        } else {
            // Only the context is needed on this path, so the database lazy is never read.
            val contextValue: Context = StorageDatabases.getContextLazy().value
            ProviderCommonDao(contextValue)
        }
    }
}
