package com.oplus.nearx.track.internal.storage.db

import com.oplus.nearx.track.internal.common.content.AppContext
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDaoImpl
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventProviderDao
import com.oplus.nearx.track.internal.utils.ProcessInfo
import com.oplus.nearx.track.internal.utils.TrackLog

/**
 * Multi-process mode and the main process write straight to the local TapDatabase; other processes
 * send balance writes through the content provider, so a single database file has one writer.
 */
private class TrackDbManagerBalanceDataDao2(private val trackDbManager: TrackDbManager) : Function0<BalanceEventDao> {
    override fun invoke(): BalanceEventDao {
        TrackLog.log(
                "TrackDbManager",
                "appId=${trackDbManager.getDbAppId()}, balanceDataDao isMainProcess=${ProcessInfo.isMainProcess()}"
        )
        return if (trackDbManager.isMultiProcess || ProcessInfo.isMainProcess()) {
            BalanceEventDaoImpl(trackDbManager.getDbAppId(), trackDbManager.getTapDatabase())
        } else {
            BalanceEventProviderDao(AppContext.getContext(), trackDbManager.getDbAppId())
        }
    }

}
