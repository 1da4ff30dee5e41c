package com.oplus.nearx.track.internal.common.content

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig

/**
 *@Description 回调上下文管理器配置
 */
internal class ContextManagerGetTrackApiConfig(
        private val callback: (AppConfig) -> Unit
) : (AppConfig) -> Unit by { appConfig: AppConfig ->
    callback(appConfig)
}
