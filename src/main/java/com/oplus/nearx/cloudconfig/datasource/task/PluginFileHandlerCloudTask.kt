/*
 * Turns a downloaded gzip plugin package into an unpacked plugin directory and checks it against
 * its TapManifest. call() decompresses the download into a temp file, deletes the download, and
 * extracts into the versioned plugin directory. It then decodes TapManifest and compares every
 * other file's MD5 with the manifest's list, returning the decoded manifest, or an empty one if
 * any check fails. The started flag is shared across calls on the same instance. runWithCallback
 * submits this task to ThreadTaskExecutor, logs the outcome and then runs the caller's callback.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.bean.ConfigFile
import com.oplus.nearx.cloudconfig.bean.TapManifest
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.threadtask.ResultState
import com.oplus.threadtask.TaskResultCallback
import com.oplus.threadtask.ThreadTaskExecutor
import okio.buffer
import okio.gzip
import okio.sink
import okio.source
import util.NetworkUtils
import java.io.File
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class PluginFileHandlerCloudTask(
    private val dirConfig: DirConfig,
    private val data: DownloadResult,
    private val stat: TaskStat?
) : Callable<Any> {

    private val tag: String = "PluginFileHandlerCloudTask"
    private val started: AtomicBoolean = AtomicBoolean(false)
    private val configItem: ConfigFile? by lazy {
        data.configItem()
    }

    override fun call(): Any {
        var inputFile: File
        val cacheSourceFile =
            File(dirConfig.configFilePath(configItem?.configId() + "_plugin_temp", configItem?.version() ?: -1, 2))
        val sourceFile = File(dirConfig.configFilePath(configItem?.configId() ?: "", configItem?.version() ?: -1, 3))
        if (!sourceFile.exists()) {
            sourceFile.mkdirs()
        }
        // A failed download skips decompression and only checks whatever already sits in
        // sourceFile.
        if (data.isSuccess()) {
            stat?.recordStep(2, null)
            if (started.compareAndSet(false, true) || !cacheSourceFile.exists()) {
                try {
                    val bufferedSink = cacheSourceFile.sink().buffer()
                    val gzipSource = File(data.filePath() ?: "").source().gzip()
                    // writeAll drains the whole gzip stream, so the temp file holds the
                    // decompressed bytes.
                    bufferedSink.writeAll(gzipSource)
                    bufferedSink.flush()
                    bufferedSink.close()
                    gzipSource.close()
                    // The download is deleted as soon as it is decompressed, before extraction has
                    // been tried.
                    File(data.filePath() ?: "").delete()
                    if (NetworkUtils.extract(cacheSourceFile, sourceFile, stat)) {
                        cacheSourceFile.delete()
                    }
                } catch (e: Exception) {
                    // Errors are recorded but not rethrown, so verification still runs against
                    // sourceFile.
                    stat?.recordError(e)
                }
                inputFile = sourceFile
            } else {
                // Already being handled: only the downloaded file is dropped
                val downloadedFile = File(data.filePath() ?: "")
                if (downloadedFile.exists()) {
                    downloadedFile.delete()
                }
                inputFile = cacheSourceFile
            }
        } else {
            inputFile = sourceFile
        }
        val pluginMd5List = CopyOnWriteArrayList<String>()
        var manifest = TapManifest()
        // The labelled run lets return@check abandon verification early, after manifest has been
        // reset to empty.
        run check@{
            if (inputFile.exists() && inputFile.isDirectory) {
               val fileList = inputFile.listFiles { file: File, name: String ->
                   name.equals("TapManifest") }
               if (fileList?.firstOrNull() != null && fileList.firstOrNull()!!.canRead()) {
                   val byteArray = fileList.firstOrNull()!!.readBytes()
                       // An empty TapManifest file leaves the default empty manifest in place.
                       manifest = if (!byteArray.isNullOrEmpty())
                           TapManifest.ADAPTER.decode(byteArray)
                       else
                       manifest
               }
               if (manifest?.pluginList.orEmpty().isNotEmpty()) {
                   for (pluginInfo in manifest?.pluginList.orEmpty()) {
                       val md5Value = pluginInfo.md5
                       // One plugin without an MD5 rejects the whole manifest.
                       if (md5Value.isNullOrEmpty()) {
                           stat?.recordError(
                               RuntimeException(
                                   "TapManifest中" + pluginInfo.pluginName
                                           + "插件文件MD5值为空...请检查TapManifest文件!"
                               )
                           )
                           manifest = TapManifest()
                           return@check
                       }
                       pluginMd5List.add(md5Value ?: "")
                   }
                   // 校验插件MD5值
                   val fileList = inputFile.listFiles()?.filter {
                       it.name != "TapManifest" }
                   fileList?.forEach {
                       val fileSource = it.source()
                       // The whole file is read into memory to hash it.
                       val fileMd5 = fileSource.buffer().readByteString().md5().hex()
                       fileSource.close()
                       val pluginNotExist = !pluginMd5List.contains(fileMd5)
                       if (pluginNotExist) {
                           stat?.recordStep(-6, null)
                           stat?.recordError(
                               RuntimeException(
                                   it.name + "文件MD5值校验失败，" + it.name + " MD5：" + fileMd5 + " PluginInfo MD5：" + pluginMd5List + " ...请检查插件文件！"
                               )
                           )
                           manifest = TapManifest()
                           return@check
                       }
                   }
               } else {
                   manifest = TapManifest()
               }
            }
        }
        // Only a manifest that passed every check can still have plugins here.
        if (manifest.pluginList.orEmpty().isNotEmpty() && inputFile.exists()) {
                stat?.recordStep(3, null)
                try {
                    inputFile.setWritable(true)//设置文件可写
                    started.set(false)
                    if (inputFile.canRead()) {
                         stat?.recordStep(4, inputFile.absolutePath)
                    }
                } catch (e: SQLException) {
                    stat?.recordError(e)
                }
            }

        return manifest
    }

    fun runWithCallback(callback: () -> Unit) {
        // The task is handed to the executor together with 30 seconds, and the result is reported
        // through the callback object.
        ThreadTaskExecutor.getInstance().execute(this, object : TaskResultCallback {
            override fun onResult(
                resultState: ResultState?,
                result: kotlin.Any?,
                executeThread: Thread?,
                throwable: kotlin.Throwable?
            ) {
                // Logs through logError for every result state, including the executing thread's
                // name and any throwable.
                dirConfig.logError(
                    "线程池执行任务" + when (resultState) {
                        ResultState.SUCCESS -> { "成功,线程 : " }
                        ResultState.FAIL -> { "失败,线程 : " }
                        else -> { "异常,线程 : " }
                    } + executeThread?.name, tag, throwable
                )
                // Runs for every result state, and the returned manifest is not passed on, so the
                // callback cannot tell success from failure.
                callback()
            }
        }, false, 30, TimeUnit.SECONDS)
    }

}
