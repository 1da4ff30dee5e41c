/*
 * Builds the per-app database file name from the shared prefix and the app id. A process name is
 * added only for a non-main process in multi-process mode.
 */
package com.oplus.nearx.track.internal.storage.db

import com.oplus.nearx.track.internal.utils.ProcessInfo
import com.oplus.nearx.track.internal.utils.TrackLog

private class TrackDbManagerDbName2(private val trackDbManager: TrackDbManager) : Function0<String> {
    override fun invoke(): String {
        TrackLog.log("TrackDbManager", "dbName: ${ProcessInfo.isMainProcess()}, ${trackDbManager.isMultiProcess}")
        // Example: prefix p and app id 5 give p_5 in the main process, and p_com.x:push_5 in
        // process com.x:push when multi-process.
        return if (!ProcessInfo.isMainProcess() && trackDbManager.isMultiProcess) {
            val processName: String = ProcessInfo.processName()
            "${TrackDbManager.getDbNamePrefix()}_${processName}_${trackDbManager.getDbAppId()}"
        } else {
            "${TrackDbManager.getDbNamePrefix()}_${trackDbManager.getDbAppId()}"
        }
    }
}
