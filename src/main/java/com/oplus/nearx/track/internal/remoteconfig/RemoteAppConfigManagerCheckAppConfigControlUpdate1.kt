/*
 * Takes a fetched AppConfigEntity, clamps its upload, hash and balance timing fields into fixed
 * ranges, caches it on the manager and recomputes the manager's hashUploadTime. Clamping edits the
 * passed entity in place before it is cached, so the cached config holds only in-range values.
 * Last, HLog is initialised and enabled when HLogManager supports it and the config asks for it.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.common.content.AppContext
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity
import com.oplus.nearx.track.internal.utils.TrackLog
import hlog.HLogManager

internal class RemoteAppConfigManagerCheckAppConfigControlUpdate1(
    private val manager: RemoteAppConfigManager,
    private val isTest: Boolean
) :
    Function1<AppConfigEntity, Unit> {

    override fun invoke(appConfig: AppConfigEntity) {
        TrackLog.logger.d(
            "RemoteConfigManager",
            "appId=[${manager.appId}] isTestDevice=[${isTest}] query appConfig success... appConfig result: $appConfig",
            null
        )
        // 远程配置
        val cache = manager.configCache
        // Each field is clamped upper bound first, then lower: an uploadIntervalCount of 150
        // becomes 100, and one of 10 becomes 30.
        appConfig.apply {
            //app控制上传
            if (uploadIntervalCount > 100) {
                uploadIntervalCount = 100
            }

            if (uploadIntervalCount < 30) {
                uploadIntervalCount = 30
            }

            if (uploadIntervalTime > 300000) {
                uploadIntervalTime = 300000
            }

            if (uploadIntervalTime < 5000) {
                uploadIntervalTime = 5000
            }
            //hash控制上传
            if (hashTimeFrom > 21600000) {
                // hashTimeFrom and hashTimeUntil are each clamped on their own to 15000..21600000.
                hashTimeFrom = 21600000
            }

            if (hashTimeFrom < 15000) {
                hashTimeFrom = 15000
            }

            if (hashTimeUntil > 21600000) {
                hashTimeUntil = 21600000
            }

            if (hashTimeUntil < 15000) {
                hashTimeUntil = 15000
            }

            if (hashUploadIntervalCount > 500) {
                hashUploadIntervalCount = 500
            }

            if (hashUploadIntervalCount < 100) {
                hashUploadIntervalCount = 100
            }
            //分流流控保护
            if (balanceIntervalTime > 24 * 60 * 60 * 1000L) {
                // 24*60*60*1000L is 86400000, so balanceIntervalTime ends up within
                // 15000..86400000.
                balanceIntervalTime = 24 * 60 * 60 * 1000L
            }
            if (balanceIntervalTime < 15000) {
                balanceIntervalTime = 15000
            }

            // 7*24*60*60*1000L is 604800000; a balanceFlushIntervalTime of 1000 becomes 15000.
            if (balanceFlushIntervalTime > 7 * 24 * 60 * 60 * 1000L) {
                balanceFlushIntervalTime = 7 * 24 * 60 * 60 * 1000L
            }

            if (balanceFlushIntervalTime < 15000) {
                balanceFlushIntervalTime = 15000
            }

            cache.appConfig = appConfig

            // Recomputed only after the clamped config has been stored in the cache.
            manager.hashUploadTime = manager.computeHashUploadTime()

            TrackLog.logger.d(
                "RemoteConfigManager",
                "appId=[${manager.appId}] isTestDevice=[${isTest}] query appConfig success update hashUploadTime:${manager.hashUploadTime}",
                null
            )

            val isSupportHLog = HLogManager.getInstance().isSupportHLog
            TrackLog.logger.d(
                "RemoteConfigManager",
                "isSupportHLog--->$isSupportHLog,enableHLog--->${appConfig.enableHLog}",
                null
            )
            // If either condition is false, HLogManager is not touched here, so a config with
            // enableHLog false does not switch off an HLog that is already enabled.
            if (HLogManager.getInstance().isSupportHLog && appConfig.enableHLog) {
                HLogManager.getInstance().init(AppContext.getContext())
                HLogManager.getInstance().enableHLog = appConfig.enableHLog
            }
            // Logged whether or not HLog was enabled above.
            TrackLog.logger.d(
                "HLog",
                "appId=[${manager.appId}], HLog function is ${appConfig.enableHLog}",
                null
            )
        }
    }
}
