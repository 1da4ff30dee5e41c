/*
 * Turns a downloaded plugin config into a verified plugin manifest. process() gunzips the
 * downloaded temp file into an intermediate archive, unzips it into the config's directory, reads
 * the TapManifest entry there and checks every other file's MD5 against the values the manifest
 * declares. Any failed check yields an empty TapManifest, and the configure step runs only when
 * the manifest lists plugins. The isInitializing flag is set when decompression starts and cleared
 * in onConfigure, and steps and errors go to the optional TaskStat.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.api.Callback
import com.heytap.nearx.tangramconfig.api.ICloudStepTask
import com.heytap.nearx.tangramconfig.api.IFilePath
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.TapManifest
import com.heytap.nearx.tangramconfig.bean.toBuffer
import com.heytap.nearx.tangramconfig.bean.toGzip
import com.heytap.nearx.tangramconfig.bean.toSink
import com.heytap.nearx.tangramconfig.bean.toSource
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.md5
import com.heytap.nearx.tangramconfig.util.unzip

import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class PluginFileHandlerCloudTask(
    private val dirConfig: IFilePath,
    private val data: SourceDownRet,
    private val stat: TaskStat? = null
) : ICloudStepTask<SourceDownRet, TapManifest> {

    /**
     * Set in decompress with compareAndSet and cleared only in onConfigure, so a repeat decompress
     * on this instance before configuration reuses the existing intermediate archive.
     */
    private var isInitializing = AtomicBoolean(false)

    /**
     * Resolved on first use; throws NullPointerException if the download result has no
     * updateConfig.
     */
    private val configItem: ConfigData by lazy {
        data.updateConfig!!
    }

    private val logic by lazy { PluginFileHandlerLogic(this) }

    /**
     * The manifest can only be read after decompress has filled the directory, and onConfigure
     * runs only for a non-empty plugin list.
     */
    override fun process(): TapManifest {
        val file = decompress(data)
        val manifestX = convertTapManifest(file)
        if (manifestX.pluginList.isNotEmpty()) {
            onConfigure(file)
        }
        return manifestX
    }

    override fun configId() = configItem.configId

    /**
     * Path of the intermediate archive the gunzipped download is written to, keyed by configId
     * plus "_plugin_temp" and the version.
     */
    private fun configName(): String {
        return dirConfig.filePath(
            configItem.configId + "_plugin_temp",
            configItem.configVersion,
            2
        )
    }

    /**
     * Directory the archive is unzipped into; decompress returns it for the manifest check.
     */
    private fun zipFileName(): String {
        return dirConfig.filePath(
            configItem.configId,
            configItem.configVersion,
            3
        )
    }

    /**
     * Returns the decoded manifest only when all checks pass; a missing directory, an empty plugin
     * list, a plugin without MD5 or any file with an undeclared MD5 gives an empty TapManifest.
     */
    private fun convertTapManifest(file: File): TapManifest {

        var manifest: TapManifest? = null
        val md5List: MutableList<String> = CopyOnWriteArrayList()
        if (file.exists() && file.isDirectory) {
            val listFiles = file.listFiles(FileFilter { it.name == "TapManifest" })
            val content =
                listFiles?.firstOrNull()?.let { if (it.canRead()) it.readBytes() else null }
            // A missing, unreadable or empty manifest file becomes a default TapManifest, which is
            // then rejected below if its plugin list is null or empty.
            manifest = if (content?.isNotEmpty() == true) {
                TapManifest.ADAPTER.decode(content)
            } else {
                null
            } ?: TapManifest()
            if (!manifest.pluginList.isNullOrEmpty()) {
                manifest.pluginList.forEach {
                    val md5 = it.md5
                    if (!md5.isNullOrEmpty()) {
                        md5List.add(md5)
                    }else{
                        stat?.onException(RuntimeException("TapManifest中${it.pluginName}插件文件MD5值为空...请检查TapManifest文件!"))

                        return TapManifest()
                    }
                }
                // every plugin file next to the manifest must match one of the declared MD5 values
                val files = file.listFiles()?.filterNot { it.name == "TapManifest" }
                files?.forEachIndexed { _, it ->
                    val realMD5 = it.md5()
                    // Membership check only: a file passes if its MD5 equals any declared value,
                    // whichever plugin declared it.
                    if (!md5List.contains(realMD5)) {

                        stat?.setStep(-6)
                        stat?.onException(
                            RuntimeException("${it.name}文件MD5值校验失败，${it.name} MD5：$realMD5 PluginInfo MD5：$md5List ...请检查插件文件！")
                        )
                        return TapManifest()
                    }
                }
            } else {
                return TapManifest()
            }
        } else {
            return TapManifest()
        }

        return manifest
    }


    private fun decompress(ret: SourceDownRet): File {
        val tapFile = File(configName())
        val zipFile = File(zipFileName())
        if (!zipFile.exists()) {
            zipFile.mkdirs()
        }
        // An invalid download writes nothing and the directory is returned as it is.
        if (ret.isDataValid) {
            stat?.setStep(2)
            // already being initialized elsewhere: drop the downloaded temp file and reuse the existing one
            if (!isInitializing.compareAndSet(false, true)) {
                // If the archive does not exist yet, execution falls through and writes it despite
                // the flag.
                if (tapFile.exists()) {
                    val file = File(ret.tempConfigFile)
                    if (file.exists()) {
                        file.delete()
                    }
                    return tapFile
                }
            }
            // The temp download is deleted after gunzipping, and the intermediate archive only
            // after unzip reports success.
            try {
                val sink = toSink(tapFile).toBuffer()
                val source = toSource(File(ret.tempConfigFile!!)).toGzip()
                sink.writeAll(source)
                sink.flush()
                sink.close()
                source.close()
                File(ret.tempConfigFile).delete()
                if (unzip(tapFile, zipFile, stat)) {
                    tapFile.delete()
                }
            } catch (e: Exception) {
                // Failures are reported, not thrown; the directory is still returned and checked.
                stat?.onException(e)
            }
        }
        return zipFile
    }

    private fun onConfigure(result: File) {
        if (result.exists()) {
            stat?.setStep(3)
            try {

                // Clearing the flag lets a later decompress rewrite the archive; step 4 records
                // the directory path when readable.
                result.setWritable(true)
                isInitializing.set(false)
                if (result.canRead()) {
                    stat?.setStep(4, result.absolutePath)
                }
            } catch (e: SQLException) {
                stat?.onException(e)
            }
        }
    }

    /**
     * Both entry points hand off to the lazily built PluginFileHandlerLogic, which receives this
     * task.
     */
    fun enqueue(callback: Callback<TapManifest>) {
        logic.enqueue(callback)
    }

    @Throws(IOException::class)
    fun execute(): TapManifest {
        return logic.execute()
    }


}
