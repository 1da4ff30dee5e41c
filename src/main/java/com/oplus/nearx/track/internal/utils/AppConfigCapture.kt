/*
 * Callback that stores each AppConfig it receives into the shared ObjectRef, overwriting any
 * earlier value.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import kotlin.jvm.internal.Ref

/**
 * 将查询到的 AppConfig 放进 Ref.ObjectRef 中
 */
internal class AppConfigCapture(private val appConfig: Ref.ObjectRef<AppConfig>) : (AppConfig) -> Unit{

    override fun invoke( config: AppConfig) {
        appConfig.element = config
    }
}
