/*
 * Keeps the newest config file for each config id and exposes it by lookup, as a list, or as an
 * observable stream. watch hooks into a file-based entity provider. Each change it reports updates
 * fileMap and is pushed to the observable registered for that id. A lookup miss asks
 * TangramConfigCtrl to preload the config and returns null until a later change fills the cache.
 */
package com.heytap.nearx.tangramconfig.impl

import ota.util.Logger
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.FileService
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.observable.OnSubscribe
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileServiceImpl(
    private val cloudconfig: TangramConfigCtrl,
    private val logger: Logger
) : FileService {
    /**
     * Filled only by watch callbacks; file, listFiles and new subscribers read from it.
     */
    private val fileMap = ConcurrentHashMap<String, File>()


    /**
     * 监听配置文件变化 - [observeFile]
     */
    private val configObservableMap = ConcurrentHashMap<String, Observable<File>>()

    private fun print(res: Any?, tag: String = "FileService") {
        logger.d(tag, res.toString())
    }

    override fun file(configId: String): File? {
        val config = fileMap[configId]
        return config ?: run {
            //尝试请求配置
            cloudconfig.preloadIfConfigUnExists(configId)
            print("config【$configId】 is uncached, check file online .. ")
            null
        }
    }

    override fun listFiles(): List<File> {
        return fileMap.values.toList()
    }

    /**
     * Reuses the observable already held for the id. Otherwise it creates an entity provider for
     * the id and an observable that emits the cached file, if there is one, on subscribe, plus a
     * callback that removes the entry. putIfAbsent keeps the first observable when two callers
     * race, and the losing instance is dropped.
     */
    override fun observeFile(configId: String): Observable<File> =
        configObservableMap[configId] ?: configObservableMap.let { configMap ->
            cloudconfig.newEntityProvider(configId, 2)
            val liveData = Observable.create(object : OnSubscribe<File> {
                override fun call(subscriber: (File) -> Unit) {
                    file(configId)?.apply {
                        subscriber.invoke(this)
                    }
                }
            }, {
                configMap.remove(configId)
            })
            configMap.putIfAbsent(configId, liveData) ?: liveData
        }


    internal fun watch(provider: EntityProvider<*>) {
        if (provider is EntityFileProvider) {
            provider.observeFileChanged { configId, file ->
                if (fileMap[configId] != file) {
                    fileMap[configId] = file
                    configObservableMap.filter { it.key == configId }.onEach {
                        it.value(file)
                    }
                    print("on File configChanged: $configId -> $file ..")
                }
            }
        }
        if (provider is EntityPluginFileProvider) {
            provider.observeFileChanged { configId, file ->
                if (fileMap[configId] != file) {
                    fileMap[configId] = file
                    configObservableMap.filter { it.key == configId }.onEach {
                        it.value(file)
                    }
                    print("on File configChanged: $configId -> $file ..")
                }
            }
        }
    }
}
