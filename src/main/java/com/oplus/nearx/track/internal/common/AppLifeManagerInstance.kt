/*
 * Each invocation constructs and returns a new AppLifeManager.
 */
package com.oplus.nearx.track.internal.common

/**
 *@Description 应用生命周期管理实例
 */
internal object AppLifeManagerInstance : () -> AppLifeManager by {
    AppLifeManager()
}
