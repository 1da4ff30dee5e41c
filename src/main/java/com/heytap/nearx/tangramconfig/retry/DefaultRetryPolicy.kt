/*
 * Retry policy that never retries. After attach stores the controller, each failure is only logged
 * through its logger, and getRetryTime reports a fixed 30000 ms.
 */
package com.heytap.nearx.tangramconfig.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl

/**
 * 默认重试策略, 请求失败时只打印日志, 不做重试
 */
class DefaultRetryPolicy : IRetryPolicy {
    private var cloudCtrl: TangramConfigCtrl? = null
    override fun attach(
        cloudConfigCtrl: TangramConfigCtrl,
        context: Context,
        map: MutableMap<String, String>
    ) {
        cloudCtrl = cloudConfigCtrl
    }

    override fun onNetChanged() {
    }

    override fun getRetryTime(): Long {
        return (30 * 1000).toLong()
    }

    override fun onCheckUpdateFailed(tag: String) {
        // Does nothing if attach was never called, since cloudCtrl is then null.
        cloudCtrl?.logger?.d("DefaultRetryPolicyTAG", "request failed.....default policy catch")
    }

    override fun onRetrySuccess() {
    }
}
