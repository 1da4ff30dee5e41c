/*
 * Database access for one app id. The TapDatabase is opened on first use, and the balance DAO
 * wraps that same instance; each is built at most once per TrackDbManager.
 */
package com.oplus.nearx.track.internal.storage.db

import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.common.content.AppContext
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoImpl

/**
 * The database of one app id, named "<prefix>_<appId>", opened on first use.
 */
class TrackDbManager(private val appId: Long) {

    private val tapDatabaseLazy: TapDatabase by lazy {
        // For example, app id 20001 gives the file name track_sqlite_20001, at version 1, with the
        // balance table statements. AppContext must already be set when this first runs.
        TapDatabase(AppContext.getContext(), "${getDbNamePrefix()}_$appId", 1, BalanceEventDaoImpl.CREATE_SQLS)
    }

    private val balanceDataDaoLazy: BalanceEventDao by lazy { BalanceEventDaoImpl(appId, tapDatabaseLazy) }

    fun getBalanceDataDao(): BalanceEventDao = balanceDataDaoLazy

    companion object {
        fun getDbNamePrefix(): String = "track_sqlite"
    }
}
