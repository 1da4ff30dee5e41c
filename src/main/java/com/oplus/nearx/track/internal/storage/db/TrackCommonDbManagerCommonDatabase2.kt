/*
 * Creates the common TapDatabase from the shared lazy context and the configured database name, at
 * schema version 1. It registers the AppConfig and AppIds entity classes and passes
 * CommonDbUpgradeCallback for version changes.
 */
package com.oplus.nearx.track.internal.storage.db

import com.heytap.baselib.database.DbConfig
import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.TrackLog

private object TrackCommonDbManagerCommonDatabase2 : Function0<TapDatabase> {
    override fun invoke(): TapDatabase {
        return TapDatabase(
                StorageDatabases.getContextLazy().value,
                DbConfig(
                        StorageDatabases.getDbName(),
                        1,
                        arrayOf(AppConfig::class.java, AppIds::class.java),
                        CommonDbUpgradeCallback()
                )
        ).also {
            // The thread id shows which thread first caused the database to be created.
            TrackLog.log("TrackCommonDbManager", "tapDatabase create in threadId=${Thread.currentThread().id}")
        }
    }
}
