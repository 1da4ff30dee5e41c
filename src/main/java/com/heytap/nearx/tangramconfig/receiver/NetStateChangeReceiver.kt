/*
 * Listens for connectivity broadcasts and, when the network type changes, schedules a delayed
 * check that may start a configuration update. The first delivered intent is dropped. Each later
 * one notifies the state listener and records the new type, then posts checkRunnable on a Handler
 * of the receiving thread. The delay is 1 ms when no local config exists, or 10 s when the
 * controller's switch is on. The runnable goes on only if the type it reads still equals the
 * recorded one; checkNetWorkChangeState then uses the stored netWorkChangeState to decide whether
 * to call checkUpdate(true).
 */
package com.heytap.nearx.tangramconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.NETWORK_UNKNOWN
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.device.DeviceInfo

class NetStateChangeReceiver(
    private val cloudConfigCtrl: TangramConfigCtrl,
    private val dirConfig: DirConfig
) : BroadcastReceiver() {
    /**
     * Last type recorded by onReceive; checkRunnable compares against it so that a type which
     * changed again during the delay is not acted on.
     */
    private var currNetworkType = NETWORK_UNKNOWN
    private var ignoreFirst = false
    private val checkRunnable = Runnable {
        val netType = DeviceInfo.getNetworkType(cloudConfigCtrl.context!!)
        if (currNetworkType == netType) {
            cloudConfigCtrl.logger.d(TAG, "延时过后判断当前网络状态")
            checkNetWorkChangeState(netType)
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // Only the very first delivery is skipped, whatever its action, and the flag then stays
        // set.
        if (!ignoreFirst) { //第一次进入receiver操作忽略
            ignoreFirst = true
            return
        }
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.action)) {
            cloudConfigCtrl.logger.d(TAG, "监听到网络变化")
            val newNetType = DeviceInfo.getNetworkType(context!!)
            // The listener hears every later broadcast, even when the type has not changed.
            cloudConfigCtrl.configStateListener().onNetStateChanged(newNetType)
            if (currNetworkType != newNetType) {
                currNetworkType = newNetType
                if (dirConfig.productVersion() == 0) {
                    val handler = Handler()
                    handler.removeCallbacks(checkRunnable)
                    handler.postDelayed(checkRunnable, 1)
                } else if (cloudConfigCtrl.networkChangeUpdateSwitch) {
                    val handler = Handler()
                    handler.removeCallbacks(checkRunnable)
                    handler.postDelayed(checkRunnable, 10000)
                } else {
                    // Nothing is scheduled here, but currNetworkType has already been updated.
                    return
                }
            }
        }
    }

    private fun checkNetWorkChangeState(newNetType: String) {
        // With no local config, the update is forced on any network type, ignoring
        // netWorkChangeState.
        if (dirConfig.productVersion() == 0) {
            cloudConfigCtrl.logger.d(TAG, "本地没有配置,现在开始拉取... ...")
            cloudConfigCtrl.checkUpdate(true)
            return
        }
        // Mode 0 updates on any type except "UNKNOWN", mode 1 only on "WIFI", and other values
        // only log.
        when (dirConfig.netWorkChangeState) {
            0 -> if (newNetType != "UNKNOWN") {
                cloudConfigCtrl.logger.d(TAG, "配置项设置全网络状态下载.....切换[" + newNetType + "]...开始更新")
                cloudConfigCtrl.checkUpdate(true)
            }
            1 -> if (newNetType == "WIFI") {
                cloudConfigCtrl.logger.d(TAG, "配置项设置仅WIFI状态下载.....切换[" + newNetType + "]...开始更新")
                cloudConfigCtrl.checkUpdate(true)
            }
            else -> cloudConfigCtrl.logger.d(TAG, "当前网络更新类型：" + dirConfig.netWorkChangeState)
        }
    }

    companion object {
        private const val TAG = "NetStateChangeReceiver"
    }
}
