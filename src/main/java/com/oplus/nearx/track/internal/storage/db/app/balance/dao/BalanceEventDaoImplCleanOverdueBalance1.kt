/*
 * Deletes balance rows older than seven days before the given event time from all three balance
 * completeness tables. It logs the start, the success and any failure.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import com.heytap.baselib.database.TapDatabase
import com.oplus.nearx.track.internal.utils.LogUtil
import com.oplus.nearx.track.internal.utils.TrackLog

internal class BalanceEventDaoImplCleanOverdueBalance1(private val dao: BalanceEventDaoImpl) : Function2<Long, Int, Unit> {
    override fun invoke(eventTime: Long, msgType: Int) {
        TrackLog.log("TrackBalance", "appId=[${dao.appId}] start clean overdue balance data...")
        try {
            val database: TapDatabase = dao.tapDatabase
            // Seven days in milliseconds is 7*24*3600*1000 = 604,800,000. For example, eventTime
            // 1,000,000,000 deletes rows with event_time below 395,200,000.
            val create = eventTime - 7 * 24 * 3600 * 1000L
            database.execSql("DELETE FROM balance_completeness WHERE event_time<$create")
            database.execSql("DELETE FROM balance_realtime_completeness WHERE event_time<$create")
            database.execSql("DELETE FROM balance_hash_completeness WHERE event_time<${create}")
            TrackLog.log("TrackBalance", "appId=[${dao.appId}] clean overdue balance data success")
        } catch (e: Throwable) {
            LogUtil.logException(TrackLog, "TrackBalance", "appId=[${dao.appId}] clean overdue balance data exception:$e")
        }
    }

}
