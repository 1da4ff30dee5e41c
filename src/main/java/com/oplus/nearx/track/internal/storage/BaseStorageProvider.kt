/*
 * Base content provider that fills the shared AppContext when the provider is created, so
 * subclasses can reach the app context as soon as they exist.
 */
package com.oplus.nearx.track.internal.storage

import android.content.ContentProvider
import android.content.Context
import com.oplus.nearx.track.internal.common.content.AppContext

/**
 * 基础内容提供者类，负责初始化应用程序上下文
 * 该类继承自ContentProvider，用于在应用程序创建时初始化应用程序上下文
 * 应用程序上下文对于访问应用程序资源和服务至关重要
 *
 * @description 此类的主要功能是在ContentProvider创建时设置应用程序上下文
 */
abstract class BaseStorageProvider : ContentProvider() {

    /**
     * 当ContentProvider创建时被调用
     * 此方法的主要作用是初始化应用程序上下文，以便后续操作可以安全地使用它
     *
     * @return Boolean 始终返回true
     */
    override fun onCreate(): Boolean {
        // 获取当前上下文实例
        val curContext = context
        // A provider that is not yet attached has no context; then nothing is stored, but onCreate
        // still reports success.
        if(curContext != null) {
            // An AppContext that is already set is left alone, so the first provider to run
            // decides the stored context.
            if (AppContext.isInitialized) {
                return true
            }
            // The application context is preferred so the stored reference does not outlive a
            // shorter-lived component; the provider's own context is only the fallback.
            if (curContext.applicationContext != null) {
                AppContext.setAppContext(curContext.applicationContext!!)
            } else {
                AppContext.setAppContext(curContext)
            }
        }
        return true
    }
}
