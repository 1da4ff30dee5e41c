/*
 * Picks the track data DAO for a TrackDbManager. Multi-process mode gets a direct TapDatabase DAO
 * that also carries the manager's data extra; otherwise writes go through a content-provider DAO.
 */
package com.oplus.nearx.track.internal.storage.db

import com.oplus.nearx.track.internal.common.content.AppContext
import com.oplus.nearx.track.internal.utils.ProcessInfo
import com.oplus.nearx.track.internal.utils.TrackLog
import trackdata.TrackDataDao
import trackdata.TrackDataDaoImpl
import trackdata.TrackDataProviderDao

private class TrackDbManagerTrackDataDao2(
        private val trackDbManager: TrackDbManager
) : Function0<TrackDataDao> {
    override fun invoke(): TrackDataDao {
        TrackLog.log(
                "TrackDbManager",
                "appId=${trackDbManager.getDbAppId()}, " +
                        " trackDataDao isMainProcess=${ProcessInfo.isMainProcess()}"
        )

        // Only isMultiProcess decides here. The logged main-process flag does not affect the
        // choice, so in single-process mode even the main process uses the provider DAO.
        return if (trackDbManager.isMultiProcess) {
            TrackDataDaoImpl(
                    trackDbManager.getDbAppId(),
                    trackDbManager.getTapDatabase(),
                    trackDbManager.getDataExtra()
            )
        } else {
            TrackDataProviderDao(AppContext.getContext(), trackDbManager.getDbAppId())
        }
    }

}
