/*
 * Checks a batch of config codes against the server and brings local configs in line with the
 * answer. doCheckUpdate claims the codes in inProgressConfigCodes, sends checkUpdateRequest, and
 * checks with checkResponseMatches that every requested code came back. Items with a null or
 * non-positive version go to removeDisabledItems, and items with a positive version go to
 * downloadAndDeleteConfigs. Each download runs CloudDownloadTask and then a file, database or
 * plugin handler picked by item type, and finishDownload turns the TaskStat into a Boolean while
 * adding wait reasons to pendingDownloadTypes. The completion callback in doCheckUpdate reads that
 * list to set dirConfig state and the retry policy, and problems are sent to stateListener.onError
 * with negative codes.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import utils.NetworkUtils
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.StateListener
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.oplus.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.CloudDownloadTask
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.DeviceInfo
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.net.HttpClient
import logging.CloudLogger
import retry.ConfigParser
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 配置项更新相关逻辑
 */
internal class ConfigsUpdateLogic(
    private val dirConfig: DirConfig,
    private val logger: CloudLogger,
    private val stateListener: StateListener,
    private val httpClient: HttpClient,
    private val areaHost: AreaHost,
    private val retryPolicy: ConfigParser,
    private val checkUpdateRequest: CheckUpdateRequest,
    private val signatureKey: String,
    private val cloudLogic: CloudLogic
) {

    val logTag = ConfigsUpdateLogic::class.java.simpleName

    /**
     * Config ids guarded by lock; in this class they are only ever removed, through
     * removePendingConfig.
     */
    private val pendingConfigIds = CopyOnWriteArrayList<String>()

    /**
     * Zero-length array used only as a monitor object for synchronized blocks.
     */
    private val lock = ByteArray(0)

    /**
     * Codes whose check-update request is in flight; holds nullable codes because config_code may
     * be null.
     */
    private val inProgressConfigCodes = CopyOnWriteArraySet<String?>()

    /**
     * Reasons collected while downloads wait or fail: 1 for a Wi-Fi-only item without Wi-Fi, 0 for
     * an unknown network type; the failure callback reads it and then clears it.
     */
    private val pendingDownloadTypes = CopyOnWriteArrayList<Int>()

    /**
     * 触发执行配置项更新
     * 符合条件的配置中：
     * 1、版本最新，不更新
     * 2、条件不满足，不更新
     * 3、版本为-2（未发布）报错
     * 4、版本为-1或0（停用），删除配置
     * 5、版本为1及1以上更新配置文件
     */
    fun doCheckUpdate(context: Context, list: List<CheckUpdateConfigItem>) {
        try {
            val willCheckingConfigs: List<CheckUpdateConfigItem>
            // Filtering and then claiming happen under one lock, so two concurrent calls can't
            // both claim the same code; the concurrent set alone makes each single operation
            // atomic, but not this sequence.
            synchronized(inProgressConfigCodes) {
                willCheckingConfigs = list.filterNot {
                    inProgressConfigCodes.contains(it.config_code)
                }
                // When every code is already being checked, the call returns without a request or
                // any callback.
                if(willCheckingConfigs.isEmpty()) return
                // 标记检查更新中， 避免重复检查更新
                inProgressConfigCodes.addAll(willCheckingConfigs.map {
                    // apply passes the code to onConfigChecking and still yields the code itself
                    // for addAll; a null code reaches the listener as the string "null".
                    it.config_code.apply { stateListener.onConfigChecking(this.toString()) }
                })
            }
            logMessage("will checking $willCheckingConfigs", "Request")
            // An exception thrown here skips the response handling and is caught at the end of the
            // method, which logs it and passes it to cloudLogic.report.
            val response = try {
                checkUpdateRequest.request(
                    areaHost.getHost(),
                    willCheckingConfigs,
                    dirConfig.getConditionsDimen()
                )
            } finally {
                // The claimed codes are released as soon as the request returns or throws, before
                // the response is examined, so a later call may check them again.
                synchronized(inProgressConfigCodes) {
                    inProgressConfigCodes.removeAll(willCheckingConfigs.map { it.config_code })
                }
            }

            // On a mismatch, checkResponseMatches has already reported -11, and nothing else
            // happens for this response.
            if (checkResponseMatches(
                    willCheckingConfigs,
                    response
                )
            ) {
                // Only 200 counts as success; any other code is treated as a failed check.
                when (response.error_code) {
                    200 -> {
                        // 请求成功
                        if (response.item_list != null && response.item_list!!.isNotEmpty()) {
                            // 符合条件的所有配置
                            val configs = response.item_list
                            // 产品库最大版本号, 若产品库最大版本号为空，或者：产品库最大版本号小于本地缓存，则不处理
                            if (response.product_max_version != null &&
                                (response.product_max_version ?: -1) >= dirConfig.getProductVersion()
                            ) {
                                // 版本正常的列表
                                val versionAvailableConfigs =
                                    configs!!.filter { (it.version ?: -1) > 0 }
                                // 更新符合条件并且需要更新的配置文件
                                removeDisabledItems(configs, versionAvailableConfigs)
                                // The callback runs once per item as each item's branch finishes,
                                // so product version, state and retry policy are updated per item,
                                // not once per batch.
                                downloadAndDeleteConfigs(context, versionAvailableConfigs) {

                                    // The running flag is cleared here for the download path; each
                                    // other branch below clears it on its own.
                                    CloudConfigCtrl.checkUpdateRunning.set(false)
                                    if (it) {
                                        response.product_max_version?.let { version ->
                                            dirConfig.setProductVersion(
                                                version
                                            )
                                        }
                                        // On success the product version from the response is
                                        // stored, state becomes -1 and the retry policy is reset.
                                        dirConfig.setState(-1)
                                        retryPolicy.reset()
                                    } else {
                                        // A Wi-Fi wait (1) takes priority over other reasons when
                                        // choosing state 1 or 0.
                                        if (pendingDownloadTypes.contains(1)) {
                                            dirConfig.setState(1)
                                        } else {
                                            dirConfig.setState(0)
                                        }
                                        pendingDownloadTypes.clear()
                                        retryPolicy.markChecked(System.currentTimeMillis().toString())
                                    }
                                }
                                return
                            }

                            // Reached when product_max_version is null or below the local product
                            // version; no item is downloaded or stored.
                            CloudConfigCtrl.checkUpdateRunning.set(false)
                            logMessage(
                                "unavailable checkUpdate Request, maxVersion is 0",
                                "Request"
                            )
                            // Every returned item is reported: version -2 as unpublished, anything
                            // else, null included (passed as -1), as disabled.
                            configs?.forEach { configItem ->
                                if (configItem.version == -2) {
                                    reportUnpublishedConfig(configItem.config_code ?: "", configItem.type)
                                } else {
                                    reportDisabledConfig(configItem, configItem.version ?: -1)
                                }
                            }
                        } else {
                            // 列表为空
                            CloudConfigCtrl.checkUpdateRunning.set(false)
                            logMessage(
                                "config update list is empty, need not to pull new configs",
                                "Request"
                            )
                            // An empty item list is still reported as a -101 failure for every
                            // requested code, and the retry policy is marked as checked.
                            reportCheckUpdateFailure(willCheckingConfigs)
                            // Unlike the branch above, this stores any positive maximum version
                            // without comparing it to the local one.
                            if (response.product_max_version != null && response.product_max_version!! > 0) {
                                dirConfig.setProductVersion(response.product_max_version!!)
                            }
                        }
                    }
                    else -> {
                        // 请求失败
                        logMessage(
                            "request failed, errorCode is" +
                                    " ${response.error_code}. " +
                                    "please check network , request params or server response",
                            "Request"
                        )
                        CloudConfigCtrl.checkUpdateRunning.set(false)
                        // The network check chooses between a request error (-101) and a network
                        // error (-4) for every requested code.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            reportCheckUpdateFailure(willCheckingConfigs)
                        } else {
                            reportNetworkError(willCheckingConfigs)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logMessage("checkUpdateRequest failed, reason is $e", "Request")
            // A null message is reported as an empty string.
            cloudLogic.report(e.message ?: "", e)
        }
    }

    /**
     * 停用的处理
     */
    private fun removeDisabledItems(
        configs: List<UpdateConfigItem>,
        disabledConfigs: List<UpdateConfigItem>
    ) {
        // The second list receives the items with a positive version, so removing them leaves the
        // null, zero, negative and -2 items. Example: a v3, b v0, c v-2 with [a] leaves [b, c].
        val results = configs.toMutableList()
        if (disabledConfigs.isNotEmpty()) {
            // Removal uses element equality; if nothing was removed, the remaining items are only
            // logged, not stored, but they are still reported below.
            if (results.removeAll(disabledConfigs)) {
                dirConfig.updateConfigs(results)
            } else {
                logMessage("删除停用配置项数据 : $results 处理异常", "DataSource")
            }
        } else {
            dirConfig.updateConfigs(results)
        }
        // Each remaining item is reported: -2 as unpublished, every other version as disabled with
        // code -8.
        results.forEach {
            if (it.version == -2) {
                reportUnpublishedConfig(it.config_code ?: "", it.type ?: -1)
            } else {
                reportDisabledConfig(it, it.version ?: -1)
            }
        }
    }

    private fun downloadAndDeleteConfigs(
        context: Context,
        configs: List<UpdateConfigItem>,
        callback: (Boolean) -> Unit
    ) {
        // Each item follows exactly one branch; every branch shown ends by passing one Boolean to
        // callback, directly or after async work finishes.
        configs.forEach configItemLoop@{ item ->
            val localVersion = if (item.config_code != null) {
                // A null code gives -1, which never equals the positive versions passed in here,
                // so such an item is always downloaded.
                dirConfig.getConfigInt(item.config_code!!)
            } else {
                -1
            }
            // 当该配置文件为最新版本的时候就不更新
            if (localVersion == item.version) {
                stateListener.onError(item.type ?: 0, item.config_code ?: "",
                    -5, IllegalArgumentException("此配置项无更新!!"))
                // 当前已经是最新，直接回调
                callback(true)
                return@configItemLoop
            }
            // dirConfig records the item only after a successful download and handling, so a
            // failed item keeps its old local version and is tried again on the next check.
            val configFinishListener: (Boolean) -> Unit = { isSuccess ->
                if (isSuccess) {
                    // 本次任务执行成功，更新文件本地缓存目录配置
                    dirConfig.updateConfig(item)
                }
                callback(isSuccess)
            }

            val currentNetwork = DeviceInfo.getNetworkType(context)

            val taskStat = cloudLogic.createTaskStat(item)
            val finishLogTag = "Down[${item.config_code}]"
            logMessage(
                "检查网络状态: 当前为「${if (item.download_under_wifi != 1) "有网络均可下载" else "仅Wifi下载"}」",
                finishLogTag
            )

            // 判断当前网络环境是否满足下载环境
            if (item.download_under_wifi == 1 && (item.download_under_wifi != 1 || currentNetwork != "WIFI")
            ) {
                pendingDownloadTypes.add(1)
                taskStat.setStatus(-12)
                stateListener.onError(item.type ?: 0, item.config_code ?: "",
                    taskStat.errorCode, IllegalStateException(
                        "当前设备网络类型 [${currentNetwork}] 与下载配置项：${item.config_code} 设置网络类型 [WIFI] 不匹配 ,请检查当前设置网络..."))
                configFinishListener(false)
                return@configItemLoop
            }

            // The timeout from the retry policy is converted to Int milliseconds or seconds as the
            // task expects; the TaskStat collects status for finishDownload to read.
            CloudDownloadTask(
                dirConfig,
                httpClient,
                taskStat,
                item,
                signatureKey,
                retryPolicy.getTimeout().toInt()
            ).executeAsync { configFile ->
                val isFinish = configFile.isSuccess

                // A downloaded and verified file still needs type-specific handling before the
                // item counts as done.
                if (isFinish) {
                    logMessage(
                        "配置项 [${configFile.configFile?.code}]下载校验成功，文件目录为: ${configFile.directory}",
                        finishLogTag
                    )
                    // 按配置项类型处理：2 文件，1 数据库，3 插件
                    when (item.type) {
                        2 -> {
                            logMessage(
                                "解压配置项[${configFile.configFile?.code}] 并存放至文件目录",
                                finishLogTag
                            )
                            FileHandleCloudTask(dirConfig, configFile, taskStat).executeAsync {
                                configFinishListener(
                                    finishDownload(taskStat, item, context, finishLogTag)
                                )
                            }
                        }
                        1 -> {
                            logMessage(
                                "解压配置项[${configFile.configFile?.code}] 并存放至 数据库",
                                finishLogTag
                            )
                            DatabaseHandleCloudTask(dirConfig, configFile, taskStat).executeAsync {
                                configFinishListener(
                                    finishDownload(taskStat, item, context, finishLogTag)
                                )
                            }
                        }
                        3 -> {
                            logMessage(
                                "解压配置项[${configFile.configFile?.code}] 存放至插件包目录",
                                finishLogTag
                            )
                            // Plugin items use runWithCallback rather than executeAsync.
                            PluginFileHandlerCloudTask(dirConfig, configFile, taskStat).runWithCallback {
                                configFinishListener(
                                    finishDownload(taskStat, item, context, finishLogTag)
                                )
                            }
                        }
                        else ->{
                            // For an unknown type, nothing is unpacked, and the result comes only
                            // from whatever status the download left in taskStat.
                            configFinishListener(
                                finishDownload(taskStat, item, context, finishLogTag)
                            )
                            logMessage(
                                "未知的配置项${configFile.configFile?.code}]，解压失败",
                                finishLogTag
                            )
                        }
                    }
                } else {
                    // On a failed download, finishDownload reads the error already written to
                    // taskStat by the download task.
                    configFinishListener(finishDownload(taskStat, item, context, finishLogTag))
                    logMessage(
                        "配置项 [${configFile.configFile?.code}] 下载失败...",
                        finishLogTag
                    )
                }
            }
        }
    }

    private fun finishDownload(
        taskStat: TaskStat,
        item: UpdateConfigItem,
        context: Context,
        finishLogTag: String
    ): Boolean {
        // The returned result is the TaskStat's own success flag, set by the download and handler
        // tasks before this is called.
        val result = taskStat.isSuccess
        if (!result) {
            stateListener.onError(item.type ?: 0, item.config_code ?: "",
                taskStat.errorCode, IllegalStateException("下载失败异常配置项：${item.config_code}, 错误信息 ：message-> ${taskStat.errorMessage}"))
            val networkType = DeviceInfo.getNetworkType(context)
            logMessage(
                "cloudConfig:[" +
                        item.config_code +
                        "].... 下载失败了,当前网络状态：$networkType",
                finishLogTag
            )
            // Network type "UNKNOWN" adds reason 0; Wi-Fi with a Wi-Fi-only item adds reason 1,
            // which makes the callback set state 1.
            if (networkType == "UNKNOWN") {
                pendingDownloadTypes.add(0)
            }
            if (networkType == "WIFI" &&
                item.download_under_wifi == 1
            ) {
                pendingDownloadTypes.add(1)
            }
        }

        // Stats are sent for both success and failure whenever getReportParams returns non-null.
        taskStat.getReportParams(context)?.apply {
            cloudLogic.reportStat(
                context,
                "10010",
                "10011",
                this
            )
        }

        return result
    }

    /**
     * Reports code -8 with the version the caller passes, which is -1 when the item version is
     * null.
     */
    private fun reportDisabledConfig(item: UpdateConfigItem, version: Int) {
            val tips = "后台已删除停用配置，配置项code [${item.config_code}]，配置项Version [$version]，" +
                    "请检查对应配置项是否正确！！"
            stateListener.onError(item.type ?: 0, item.config_code ?: "",
                -8, IllegalArgumentException(tips))
    }

    /**
     * A null type is reported as 0; the warning is also written to the logger under the
     * "DataSource" tag.
     */
    private fun reportUnpublishedConfig(configCode: String, type: Int?) {
        val tips = ("此配置项 [" + configCode + "]，未发布。"
                + "请检查配置后台对应配置项是否正确!!"
                + "将使用业务自定义默认配置")
        logger.warn("DataSource", tips)
        stateListener.onError(type ?: 0, configCode,
            -2, IllegalArgumentException(tips))
    }

    /**
     * Marks the retry policy with the current time in milliseconds as a string, then sends -101
     * with type 0 for every requested code.
     */
    private fun reportCheckUpdateFailure(result: List<CheckUpdateConfigItem>) {
        retryPolicy.markChecked(System.currentTimeMillis().toString())
        result.forEach {
            stateListener.onError(0, it.config_code ?: "",
                -101, IllegalStateException("配置项 ：${it.config_code} 请求检查更新出错.....")
            )
        }
    }

    /**
     * Same retry marking as a request failure, but each code gets -4 to show the network was
     * unavailable.
     */
    private fun reportNetworkError(configs: List<CheckUpdateConfigItem>) {
        retryPolicy.markChecked(System.currentTimeMillis().toString())
        configs.forEach {
            stateListener.onError(0, it.config_code ?: "",
                -4, IllegalStateException("网络状态异常,请检查网络!!")
            )
        }
    }

    /**
     * 检查更新请求，返回的新配置项，是否包含在请求的配置项
     */
    @Suppress("DuplicatedCode")
    private fun checkResponseMatches(requestConfigItems: List<CheckUpdateConfigItem>,
                                     response: CheckUpdateConfigResponse): Boolean {
        // Null response codes are stored as "", so a request item with a null code never matches
        // and gets -11.
        val respConfigCodeList: MutableList<String> = CopyOnWriteArrayList()
        val itemList = response.item_list
        // An empty or null list counts as a match, which leaves the empty-list case to
        // doCheckUpdate's 200 branch.
        if(itemList.isNullOrEmpty()) return true
        for (respItem in itemList) {
            respConfigCodeList.add(respItem.config_code ?: "")
        }
        for (it in requestConfigItems) {
            // Every requested code must appear in the response, while extra codes in the response
            // are allowed. Example: request [a, b] and response [a] reports -11 for b and returns
            // false.
            if (!respConfigCodeList.contains(it.config_code)) {
                stateListener.onError(
                    0, it.config_code ?: "", -11,
                    IllegalStateException(
                        "response config_code:${respConfigCodeList} no match request config_code:" +
                                "${it.config_code}, response data:${response.item_list}"
                    )
                )
                return false
            }
        }
        return true
    }

    private fun logMessage(message: Any?, tag: String) {
        // A null message is logged as "null", at debug level.
        logger.debug(tag, message.toString())
    }

    fun removePendingConfig(configId: String) {
        // The contains and remove calls run under lock so they act as one step with respect to
        // other code that synchronizes on lock.
        synchronized(lock) {
            if (pendingConfigIds.contains(configId)) {
                pendingConfigIds.remove(configId)
            }
        }
    }
}
