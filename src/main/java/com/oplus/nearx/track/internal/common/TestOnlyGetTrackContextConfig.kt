package com.oplus.nearx.track.internal.common

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig

/**
 *@Description 测试状态回调配置
 */
internal class TestOnlyGetTrackContextConfig(
        private val callback: (String) -> Unit
) : (AppConfig?) -> Unit by { appConfig: AppConfig? ->
    callback(appConfig.toString())
}
