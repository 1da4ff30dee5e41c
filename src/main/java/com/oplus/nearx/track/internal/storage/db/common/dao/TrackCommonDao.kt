package com.oplus.nearx.track.internal.storage.db.common.dao

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds

/**
 * Storage of the data shared by all app ids of the track SDK: app configs and the list of app ids.
 */
interface TrackCommonDao {
    /**
     * Null when the app id has no row.
     */
    fun queryAppConfig(appId: Long): AppConfig?
    fun queryAppIds(): List<Long>?
    fun saveAppIds(appIds: AppIds)
    /**
     * Each of these writes only its own column, so one never clears the other.
     */
    fun saveCustomHead(appConfig: AppConfig)
    fun saveAppConfig(appConfig: AppConfig)
}
