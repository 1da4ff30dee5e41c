/*
 * Turns a downloaded gzip payload into a plain configuration file at a path built with type 2, and
 * returns that file's absolute path. call() decompresses the temporary download over the target
 * and deletes the compressed copy. It then records a readable target as step 4 in TaskStat.
 * executeAsync() runs call() on ThreadTaskManager and then invokes the callback. The running flag
 * lets only the first call on an instance overwrite an existing target.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import com.oplus.nearx.cloudconfig.api.CloudConfigApi
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.stat.TaskStat
import com.oplus.threadtask.ResultListener
import com.oplus.threadtask.ResultState
import com.oplus.threadtask.ThreadTaskManager
import okio.GzipSource
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 *
 * 文件的更新任务
 */
class FileHandleCloudTask(private val dirConfig: DirConfig, private val data: DownloadResult, private val taskStat: TaskStat?) : Callable<String> {

    private val tag: String = "FileHandleCloudTask"

    private val running = AtomicBoolean(false)

    private val configItem by lazy {
        data.configItem()
    }

    /**
     * The config type is fixed at 2 whatever the item says, unlike the database task, which reads
     * it from the item.
     */
    private fun buildFilePath(): String {
        return CloudConfigApi.buildFilePath(dirConfig, configItem?.configId().orEmpty(), configItem?.version()
            ?: -1, 2)
    }


    override fun call(): String {
        // This file is never cleared on failure, so the checks below look at whatever the target
        // holds afterwards.
        val tempFile = File(buildFilePath())
            if (data.isSuccess()) {
                taskStat?.recordStep(2, null)
                // True on the first call of an instance, which forces decompression even when the
                // target already exists.
                val lock = running.compareAndSet(false, true)

                // 首次处理或目标文件不存在时才解压
                if (lock || !tempFile.exists()) {

                    // No parent directories are created here, so a missing directory makes sink()
                    // throw, and only the exception is recorded.
                    try {
                        val sink = tempFile.sink().buffer()
                        val source = GzipSource(File(data.tempFilePath().orEmpty()).source())
                        sink.writeAll(source)
                        sink.flush()
                        sink.close()
                        source.close()
                        File(data.tempFilePath()!!).delete()//去除压缩文件

                    } catch (e: Exception) {
                        taskStat?.recordException(e)
                    }

                }else{
                    val zipFile = File(data.tempFilePath().orEmpty())
                    if (zipFile.exists()){
                        zipFile.delete()//去除压缩文件

                    }
                }


            }


            // Runs even when the download failed, so a target left by an earlier run is still
            // checked and reported.
            tempFile.let {
                if (it.exists()) {
                    taskStat?.recordStep(3, null)
                    try {

                        it.setWritable(true)
                        running.set(false)
                        // Only readability is checked, and the content is not parsed.
                        if( it.canRead()){
                            taskStat?.recordStep(4, buildFilePath())
                        }


                    } catch (e: SQLException) {

                        taskStat?.recordException(e)
                    }
                }
            }

        // The path is returned on every outcome, and no success flag goes with it.
        return  tempFile.absolutePath

    }


    fun executeAsync(callback: () -> Unit) {

        ThreadTaskManager.getInstance().execute(this, object : ResultListener<String> {
            override fun onResult(state: ResultState?, result: String?, thread: Thread?, exp: Throwable?) {
                if (state != null) {
                    when (state) {
                        ResultState.SUCCESS -> {
                            dirConfig.logInfo("线程池执行任务成功,线程 : ${thread?.name}", tag, exp)
                        }
                        ResultState.FAIL -> {
                            dirConfig.logInfo("线程池执行任务失败,线程 : ${thread?.name}", tag, exp)
                        }
                        else -> {
                            dirConfig.logInfo("线程池执行任务异常,线程 : ${thread?.name}", tag, exp)
                        }
                    }

                } else {
                    dirConfig.logInfo("线程池执行任务异常,线程 : ${thread?.name}", tag, exp)
                }


                // Called after logging whatever the state, and the returned path is dropped.
                callback()

            }

        }, false, 30, TimeUnit.SECONDS)


    }


}
