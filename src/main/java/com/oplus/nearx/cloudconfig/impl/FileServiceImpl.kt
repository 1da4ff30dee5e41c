/*
 * Keeps the latest File reported for each config id and pushes changes to the Observable
 * registered under that id. watchProvider hooks into a provider through its CallbackProvider
 * and/or ListenerProvider interface. Each report is stored, emitted to the matching observer and
 * logged, but only when it differs from the file already stored. A repeat of the same file is
 * therefore dropped. observers is internal so ObserverRemoval can unregister an entry.
 */
package com.oplus.nearx.cloudconfig.impl

import cloudlog.CloudLogger
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.api.ConfigProvider
import com.oplus.nearx.cloudconfig.api.FileServiceApi
import com.oplus.nearx.cloudconfig.observable.Observable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileServiceImpl(
    cloudconfig: CloudConfigCtrl,
    private val logger: CloudLogger
) : FileServiceApi {
    private fun log(message: Any?, tag: String = "FileService") {
        logger.info(tag, "$message")
    }

    private val configFiles = ConcurrentHashMap<String, File>()
    internal val observers = ConcurrentHashMap<String, Observable<File>>()

    fun watchProvider(provider: ConfigProvider<*>) {
        // A provider implementing both interfaces is registered twice, but the equality check
        // keeps one file from being emitted twice.
        if (provider is CallbackProvider) {
            provider.watch { configId, file ->
                if (configFiles[configId] != file) {
                    configFiles.put(configId, file)
                    // At most one entry can match, since map keys are unique.
                    observers.filter { configId == it.key }.forEach {
                        it.value.emit(file)
                    }
                    log("on File configChanged: $configId -> $file ..")
                }
            }
        }
        if (provider is ListenerProvider) {
            provider.listen { configId, file ->
                if (configFiles[configId] != file) {
                    configFiles[configId] = file
                    observers.filter { configId == it.key }.forEach {
                        it.value.emit(file)
                    }
                    log("on File configChanged: $configId -> $file ..")
                }
            }
        }
    }
}
