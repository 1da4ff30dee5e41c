/*
 * Fans configuration update events out to every registered IConfigUpdateListener by handing each
 * dispatch to an executor. Progress, status and after-update events go to the ThreadUtil pool, and
 * failures go to Scheduler.executeIO. Listeners are kept in a copy-on-write list, so registration
 * may run while a dispatch is iterating.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.api.IConfigUpdateListener
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.util.ThreadUtil
import java.util.concurrent.CopyOnWriteArrayList

internal class InnerConfigUpdateListener(val controller: TangramConfigCtrl) :
    IConfigUpdateListener {
    companion object {
        private fun dispatchCheckUpdateStatus(
            owner: InnerConfigUpdateListener,
            status: CheckUpdateStatus
        ) {
            // runCatching lets a listener that throws be skipped without stopping delivery to the
            // rest; its exception is discarded.
            owner.updateListeners.forEach {
                runCatching {
                    it.onCheckUpdateStatus(status)
                }
            }
        }

        private fun dispatchConfigUpdateAfter(
            owner: InnerConfigUpdateListener,
            state: ConfigVersionInfo
        ) {
            owner.updateListeners.forEach {
                runCatching {
                    it.onConfigUpdateAfter(state)
                }
            }
        }

        private fun dispatchConfigUpdateFailed(
            owner: InnerConfigUpdateListener,
            state: ConfigVersionInfo
        ) {
            owner.updateListeners.forEach {
                it.onConfigUpdateFailed(state)
            }
        }

        private fun dispatchConfigUpdateProgress(
            owner: InnerConfigUpdateListener,
            checkupdateInfo: CheckupdateInfo,
            configVersionInfo: ConfigVersionInfo
        ) {
            owner.updateListeners.forEach {
                runCatching {
                    it.onConfigUpdateProgress(checkupdateInfo, configVersionInfo)
                }
            }
        }
    }

    /**
     * Iteration works on a snapshot, so a listener added during a dispatch first receives the next
     * event.
     */
    private val updateListeners =
        CopyOnWriteArrayList<IConfigUpdateListener>()

    override fun onCheckUpdateStatus(status: CheckUpdateStatus) {
        val owner = this
        ThreadUtil.executeInThreadPool {
            dispatchCheckUpdateStatus(owner, status)
        }
    }

    override fun onConfigUpdateAfter(state: ConfigVersionInfo) {
        val owner = this
        ThreadUtil.executeInThreadPool {
            dispatchConfigUpdateAfter(owner, state)
        }
    }

    override fun onConfigUpdateFailed(state: ConfigVersionInfo) {
        val owner = this
        Scheduler.executeIO {
            dispatchConfigUpdateFailed(owner, state)
        }
    }

    override fun onConfigUpdateProgress(
        checkupdateInfo: CheckupdateInfo,
        configVersionInfo: ConfigVersionInfo
    ) {
        val owner = this
        ThreadUtil.executeInThreadPool {
            dispatchConfigUpdateProgress(owner, checkupdateInfo, configVersionInfo)
        }
    }

    /**
     * A listener that is already present by equals is not added twice, so it receives each event
     * once.
     */
    override fun addConfigUpdateListener(updateListener: IConfigUpdateListener) {
        if (!updateListeners.contains(updateListener)) {
            updateListeners.add(updateListener)
        }
    }
}
