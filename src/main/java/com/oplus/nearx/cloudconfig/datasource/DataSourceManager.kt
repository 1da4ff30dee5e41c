/*
 * Coordinates the config data source: it owns a ConfigStore, builds the network update logic on
 * first use, and unpacks local asset configs into files, databases or plugin files under
 * dirConfig. Startup goes through validateLocalConfigs, which registers the default ids, unpacks
 * each local config by type and hands a config list reloaded from dirConfig to a caller callback.
 * The callback also gets a completion lambda, and the configs are marked validated only when the
 * caller runs it. Later, checkUpdate and updateConfigsForKeys schedule ConfigsUpdateTask on
 * Scheduler. Meanwhile failTimedOutConfigs and the needCheckUpdateNow=false path mark ids as
 * failed. As CloudLogic it also builds a TaskStat for each item and relays errors and events to
 * CloudConfigCtrl.
 */
package com.oplus.nearx.cloudconfig.datasource

import android.content.Context
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.AreaHost
import com.oplus.nearx.cloudconfig.api.LocalConfig
import com.oplus.nearx.cloudconfig.api.StatisticHandler
import com.oplus.nearx.cloudconfig.bean.ConfigFile
import com.oplus.nearx.cloudconfig.bean.UpdateConfigItem
import com.oplus.nearx.cloudconfig.datasource.task.AssetCopyTask
import com.oplus.nearx.cloudconfig.datasource.task.DatabaseHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.DownloadResult
import com.oplus.nearx.cloudconfig.datasource.task.FileHandleCloudTask
import com.oplus.nearx.cloudconfig.datasource.task.PluginFileHandlerCloudTask
import com.oplus.nearx.cloudconfig.device.DeviceInfo2
import com.oplus.nearx.cloudconfig.impl.ConfigStore
import com.oplus.nearx.cloudconfig.observable.Scheduler
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.nearx.net.DefaultHttpClient
import com.oplus.nearx.net.HttpClient
import signature.SignatureUtil
import parser.ConfigParser
import parser.DefaultConfigParser
import java.io.ByteArrayInputStream
import java.util.concurrent.CopyOnWriteArrayList

internal class DataSourceManager(
        private val cloudConfigCtrl: CloudConfigCtrl,
        productId: String,
        private val sampleRatio: Int,
        private val dirConfig: DirConfig,
        private val deviceInfo: DeviceInfo2,
        statisticHandler: StatisticHandler
) : CloudLogic {

    private val productId = productId
    private val conditionsDimen = dirConfig.getConditionsDimen()
    /**
     * Shared store of config ids and their load state; every path below reads or updates it, and
     * it is given this manager as its first argument.
     */
    private val configManager: ConfigStore =
            ConfigStore(this, dirConfig,cloudConfigCtrl.getLogger())


    /**
     * Evaluated once and cached, including a null result: without an AreaHost component there is
     * no update logic, so the network update calls below schedule nothing. HttpClient and
     * ConfigParser fall back to defaults when they are not registered.
     */
    private val configsLogic: ConfigsUpdateLogic? by lazy {
        val httpClient =
                cloudConfigCtrl.getComponent(
                        HttpClient::class.java) ?: DefaultHttpClient
        val areaHost = cloudConfigCtrl.getComponent(AreaHost::class.java)
        val configParser =
                cloudConfigCtrl.getComponent(ConfigParser::class.java) ?: DefaultConfigParser()
        if (areaHost == null)
            null else
            ConfigsUpdateLogic(
                    dirConfig,
                    cloudConfigCtrl.getLogger(),
                    configManager,
                    httpClient,
                    areaHost,
                    configParser,
                    CheckUpdateRequest(
                            httpClient, cloudConfigCtrl.getLogger(), productId,
                            deviceInfo
                    ),
                    signatureKey(),
                    this
            )
    }

    /**
     * Null item fields default to an empty code, type 0 and version -1. For sampling,
     * nextInt(100)+1 lies in 1..100, so sampleRatio 30 samples the values 1..30 (about 30%), 0
     * never samples and 100 or more always does.
     */
    override fun newStat(configItem: UpdateConfigItem): TaskStat = TaskStat(
            // sampled when a random value in [1, 100] is within the sample ratio
            TaskStat.random.nextInt(100) + 1 <= sampleRatio,
            productId,
            deviceInfo.getPackageName(),
            configItem.config_code ?: "",
            configItem.type ?: 0,
            configItem.version ?: -1,
            "",
            System.currentTimeMillis(),
            "3.4.0",
            0,
            deviceInfo.getConditionMap(),
            cloudConfigCtrl,
            CopyOnWriteArrayList(),
            configManager,
            {
                logMessage(
                        it,
                        "TASK"
                )
            }

    )

    /**
     * Errors and events are not handled here; they go straight to cloudConfigCtrl.
     */
    override fun reportError(msg: String, throwable: Throwable) {
        cloudConfigCtrl.reportError(msg, throwable)
    }

    override fun reportEvent(
            context: Context,
            categoryId: String,
            eventId: String,
            map: Map<String, String>
    ) {
        cloudConfigCtrl.reportEvent(context, categoryId, eventId, map)
    }


    @Synchronized
    fun failTimedOutConfigs() {
        configManager.getLoadingConfigIds().forEach {
            configManager.onConfigLoadFailed(
                    0,
                    it,
                    -4,
                    IllegalStateException(
                            "request configs failed [timeInterval or network Useless] when checking update.."
                    )
            )
        }
    }

    /**
     * Returns true only when some key is not already loading and update logic exists. For example,
     * keys [a,b,c] with b loading schedule one task for [a,c]. It returns false when no key is
     * left or configsLogic is null, and then nothing is scheduled.
     */
    fun updateConfigsForKeys(context: Context, keyList: List<String>): Boolean {
        val pendingKeys =
                keyList.minus(configManager.getLoadingConfigIds())
                        .toList()
        if (pendingKeys.isEmpty()){
            return false
        }
        // Inside apply the receiver is the ConfigsUpdateLogic handed to the task, and the return
        // exits the whole method with true.
        configsLogic?.apply {
            Scheduler.execute(ConfigsUpdateTask(this, pendingKeys, context))
            return true
        }
        return false
    }

    fun getConfigManager(): ConfigStore {
        return configManager
    }

    /**
     * Only registers ids with the store; no load or update is started.
     */
    fun prepareConfigs(configList: List<String>) {
        configManager.initConfigIds(configList)
    }

    fun onLoadFailure(t: Throwable) {
        log("on config Data loaded failure: $t", "DataSource")
    }


    /**
     * Drops the loaded id from the update logic's pending entries; this does nothing when there is
     * no update logic.
     */
    fun onConfigLoaded(result: ConfigFile) {
        configsLogic?.removePendingConfig(result.getConfigId())
    }

    fun checkUpdate(context: Context, configId: String, needCheckUpdateNow: Boolean) {
        // Returns early, with no failure recorded, when dirConfig holds a positive int for this
        // id.
        if (dirConfig.getConfigInt(configId) > 0) {
            return
        }
        // When an immediate check is not wanted, the id is failed in the store with code -4
        // instead of being requested.
        if (!needCheckUpdateNow) {
            // 将本次检查更新的配置按失败处理
            configManager.onConfigLoadFailed(
                    0,
                    configId,
                    -4,
                    IllegalStateException(
                            "request configs failed [timeInterval or network Useless] when checking update.."
                    )
            )
            return
        }
        // The task runs on Scheduler, not on the calling thread; nothing is scheduled when
        // configsLogic is null.
        configsLogic?.apply {
            Scheduler.execute(
                    ConfigsUpdateTask(
                            this, listOf(configId), context
                    )
            )
        }

    }


    /*
     * 校验本地配置的合法性
     * */
    fun validateLocalConfigs(
            localConfigs: List<LocalConfig>,
            defaultConfigs: List<String>,
            callback: (List<ConfigFile>, () -> Unit) -> Unit
    ) {

        // 初始化配置信息列表
        configManager.initConfigIds(defaultConfigs)

        // finish的时候拿最新的配置
        val finish = { copyConfigList: CopyOnWriteArrayList<ConfigFile> ->
            // 初始化配置信息信息
            configManager.initLocalConfigs(copyConfigList)
            val currentConfigs = loadLocalConfigs()
            callback.invoke(currentConfigs) {
                // 校验结束
                configManager.onLocalConfigsValidated(currentConfigs)
            }
        }

        // Collects each config whose unpacking finished. It is shared by every per-config callback
        // and passed to finish, which hands it to the store and then reloads the full list from
        // dirConfig.
        val allConfigList = CopyOnWriteArrayList<ConfigFile>()
        // finish runs after each local config either completes or fails its check, so the caller's
        // callback can fire once per config. With no local configs it fires exactly once, here.
        // The completion lambda it receives calls onLocalConfigsValidated with the same list it
        // was given.
        if(localConfigs.isEmpty()){
            finish.invoke(allConfigList)
        }
        localConfigs.forEach {
            // Each config gets its own try, so an exception from one is logged and reported and
            // the loop moves on to the next.
            try {
                // Checks the config's bytes against the signature key. this::trace forwards a
                // config id to configManager.trace.
                AssetCopyTask(
                        dirConfig,
                        ByteArrayInputStream(it.getBytes()),
                        signatureKey(),
                        this::trace
                ).execute { result: DownloadResult ->
                    if (result.isSuccess()) {
                        // 不同的文件对应不同的处理逻辑
                        when (result.getConfigFile()?.getType()) {
                            // Type 1 goes to the database task, 2 to the file task and 3 to the
                            // plugin task. Each adds the config to allConfigList before calling
                            // finish, so the store receives it.
                            1 -> {
                                logMessage(
                                        "Local unzip ConfigItem[${result.getConfigFile().getConfigId()}] and copy to database dir: $result",
                                        "Asset"
                                )
                                DatabaseHandleCloudTask(dirConfig, result, null).runWithCallback {
                                    allConfigList.add(result.getConfigFile())
                                    finish.invoke(allConfigList)
                                    log("local unZip DataBase Task down", "DataSource")
                                }
                            }
                            2 -> {
                                logMessage(
                                        "Local unzip ConfigItem[${result.getConfigFile().getConfigId()}] and copy to file dir: $result",
                                        "Asset"
                                )
                                FileHandleCloudTask(dirConfig, result, null).runWithCallback {
                                    allConfigList.add(result.getConfigFile())
                                    finish.invoke(allConfigList)
                                    log("local unZip File Task down", "DataSource")
                                }
                            }
                            3 -> {
                                logMessage(
                                        "Local unzip ConfigItem[${result.getConfigFile().getConfigId()}] and copy to ZipFile dir: $result",
                                        "Asset"
                                )
                                PluginFileHandlerCloudTask(dirConfig, result, null).runWithCallback {
                                    allConfigList.add(result.getConfigFile())
                                    finish.invoke(allConfigList)
                                    log("local unZip Plugin Task down", "DataSource")
                                }
                            }
                        }

                    } else {
                        // 配置文件校验失败
                        logMessage(
                                "Local ConfigItem[${result.getConfigFile()?.getConfigId()}] ,$result taskName:LocalSourceCloudTask checkFileFailed",
                                "Asset"
                        )
                        // A failed check still calls finish, so the callback sees the configs
                        // gathered so far.
                        finish.invoke(allConfigList)
                    }
                }
            } catch (e: Exception) {
                log("copy default assetConfigs failed: $e", "Asset")
                // Falls back to a fixed message when the exception has none.
                cloudConfigCtrl.reportError(e.message ?: "copy default assetConfigs failed: ", e) // assets文件加失败记录到错误信息中
            }
        }
    }

    private fun trace(configId: String) = configManager.trace(configId)

    private fun loadLocalConfigs(): List<ConfigFile> {
        log("start checkout local configFiles and do merge when duplicated.", "DataSource")
        // On any exception the error is reported and an empty list is returned, so finish's
        // callback then receives no configs.
        val newConfigList = try {
            dirConfig.loadConfigFiles()
        } catch (e: Exception) {
            log("checkUpdateRequest failed, reason is $e", "Request")
            cloudConfigCtrl.reportError(e.message ?: "", e)
            CopyOnWriteArrayList<ConfigFile>()
        }
        log("refresh local configs and newConfigList is $newConfigList", "DataSource")

        return newConfigList
    }

    /**
     * Derived from cloudConfigCtrl by SignatureUtil. It is used both for local asset checks and by
     * ConfigsUpdateLogic.
     */
    private fun signatureKey(): String {
        return SignatureUtil.getSignatureKey(cloudConfigCtrl)
    }

    private fun logMessage(any: Any, logTag: String) {
        log(any, logTag)
    }

    /**
     * Every log line goes through cloudConfigCtrl's logger with the tag first; logMessage simply
     * forwards here.
     */
    private fun log(any: Any, logTag: String) {
        cloudConfigCtrl.getLogger().log(logTag, any.toString())
    }
}
