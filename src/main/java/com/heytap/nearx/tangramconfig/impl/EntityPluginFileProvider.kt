/*
 * Turns the local output of a plugin-type config into TapManifest entities and reports where that
 * output lives to one listener. The config id and path come from the shared ConfigTrace.
 * onConfigChanged reads the path again and, when a file exists there, stores it and pushes it to
 * the listener registered through observeFileChanged. queryEntities first checks the trace's
 * current step and may answer with a placeholder manifest. Otherwise it decodes the TapManifest
 * file in the config directory and fills each listed plugin's localPath from the sibling entries
 * whose names contain the plugin name.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams
import com.heytap.nearx.tangramconfig.bean.PluginInfo
import com.heytap.nearx.tangramconfig.bean.TapManifest
import com.heytap.nearx.tangramconfig.bean.isExist
import com.heytap.nearx.tangramconfig.bean.isFailed
import com.heytap.nearx.tangramconfig.statistic.Statistics
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Description : provide tapmanifest adapter file about Plugin type
 */
class EntityPluginFileProvider(private val configTrace: ConfigTrace) : EntityProvider<TapManifest> {

    private val configId = configTrace.configId
    /**
     * Starts at the trace's path and is replaced only by onConfigChanged once a file exists there;
     * both notifications and queries read it.
     */
    private var configFile: File = File(configTrace.configPath)
    /**
     *  file change callback
     **/
    private var fileListener: ((String, File) -> Unit)? = null

    /**
     * A different listener replaces the old one. If the trace state already counts as existing or
     * failed, the current file is replayed at once, so a late subscriber does not wait for the
     * next change. Passing the same listener again does nothing.
     */
    fun observeFileChanged(l: (configId: String, file: File) -> Unit) {
        if (fileListener != l) {
            fileListener = l
            //buffer notify
            if (isExist(configTrace.state) || isFailed(configTrace.state)) {
                notifyFileChanged()
            }
        }
    }


    /**
     * version and moduleName are not used. A change for another config id, or a path with no file,
     * leaves configFile and the listener untouched.
     */
    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
        val file = File(configTrace.configPath)

        if (configTrace.configId == configId && file.exists()) {
            configFile = file;
            notifyFileChanged()

        }
    }


    private fun notifyFileChanged() {
        fileListener?.invoke(configId, configFile)
    }

    override fun hasInit() = configFile.exists()

    /**
     * 处理下载、解压缩等过程中出现的异常，避免写入转化正常
     */
    private fun downloadExceptionHandle(list: MutableList<TapManifest>) {
        // Steps -1, -3, -2 and -8 each add one manifest with an empty plugin list, no extInfo and
        // false in the fifth field. Any other step leaves the list empty, which lets queryEntities
        // go on to read the directory.
        when (configTrace.currStep) {
            -1 -> {
                list.add(
                    TapManifest(
                        configId,
                        configTrace.configVersion,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
            -3 -> {
                list.add(
                    TapManifest(
                        configId,
                        -2,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
            -2 -> {
                list.add(
                    TapManifest(
                        configId,
                        -3,
                        emptyList(),
                        null,
                        false,
                        2
                    )
                )
            }
            -8 -> {
                list.add(
                    TapManifest(
                        configId,
                        configTrace.configVersion,
                        emptyList(),
                        null,
                        false,
                        1
                    )
                )
            }
        }
    }

    /**
     * Every exit records one query statistic with "true" or "false" for a non-empty result, so the
     * result must be final before each return.
     */
    override fun queryEntities(queryParams: EntityQueryParams): List<TapManifest> {
        val result = CopyOnWriteArrayList<TapManifest>()
        val pluginPathMap = ConcurrentHashMap<String, String>()
        val pluginList = CopyOnWriteArrayList<PluginInfo>()

        // 下载、解压失败处理
        downloadExceptionHandle(result)

        if (result.isNotEmpty()) {
            Statistics.recordQueryStatistic(configTrace, (result.isNotEmpty()).toString())
            return result
        }
        // Inside the config directory, the entry named TapManifest is decoded as the manifest, and
        // every other entry is indexed by its name to its absolute path for the plugin lookup
        // below.
        if (configFile.exists() && configFile.isDirectory) {
            configFile.listFiles()?.forEach {
                if (it.name == "TapManifest") {
                    val data = it.readBytes()
                    if (it.canRead() && data.isNotEmpty()) {
                        result.add(TapManifest.ADAPTER.decode(data))
                    }
                } else {
                    pluginPathMap[it.name] = it.absolutePath
                }
            }
        } else {
            // A missing path, or a path that is not a directory, yields one default TapManifest,
            // so callers get a non-empty list and the statistic records "true".
            val configEntityList = listOf(TapManifest())
            Statistics.recordQueryStatistic(
                configTrace,
                (configEntityList.isNotEmpty()).toString()
            )
            return listOf(TapManifest())
        }

        // Without a readable TapManifest in the directory there is nothing to resolve, so the
        // empty result is returned.
        if (result.isEmpty()) {
            Statistics.recordQueryStatistic(configTrace, (result.isNotEmpty()).toString())
            return result
        }
        result[0].pluginList.forEach {
            val pluginPathLinkMap = LinkedHashMap<String, String>()
            // Matching is by substring. A plugin named "map" matches both "map_v2.apk" and
            // "bitmap.apk", and the first match in map iteration order becomes localPath, or null
            // when nothing matches. A null pluginName throws at the !! check.
            pluginPathMap.entries.forEach { pathItem ->
                if (pathItem.key.contains(it.pluginName!!)) {
                    pluginPathLinkMap[pathItem.key] = pathItem.value
                }
            }
            pluginList.add(
                it.copy(
                    localPath = pluginPathLinkMap.values.firstOrNull()
                )
            )
        }

        // only the first manifest is rebuilt with the resolved plugin paths
        result[0] = result[0].copy(
            result[0].artifactId,
            result[0].artifactVersion,
            pluginList,
            result[0].extInfo,
            true,
            0
        )

        // The rebuilt manifest carries the resolved plugin list, with true and 0 in its last two
        // fields in place of the decoded values.
        Statistics.recordQueryStatistic(configTrace, (result.isNotEmpty()).toString())
        return result
    }
}
