/*
 * Turns a downloaded gzip payload into a configuration database file and checks that SQLite can
 * open it. call() decompresses the temporary download into the path built from the config item and
 * deletes the compressed copy. It then opens the result read-only and reports success along with
 * that path, and TaskStat receives steps 2 to 4 and any exception. executeAsync() runs call() on
 * ThreadTaskManager and invokes the callback once the pool reports. The running flag is the only
 * state kept between calls on one instance, and it decides whether an existing target is
 * rewritten.
 */
package com.oplus.nearx.cloudconfig.datasource.task

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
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
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 *
 * db文件的更新任务
 */
class DatabaseHandleCloudTask(private val dirConfig: DirConfig, private val data: DownloadResult, private val taskStat: TaskStat?) : Callable<Pair<Boolean, String>> {

    private val tag: String = "DatabaseHandleCloudTask"

    /**
     * Set by the first call and cleared only after the database opens; while it stays set, a later
     * call on this instance keeps an existing target instead of decompressing again.
     */
    private val running = AtomicBoolean(false)

    /**
     * Read once from the download result and may be null, in which case path building falls back
     * to version -1 and type 0.
     */
    private val configItem by lazy {
        data.configItem()
    }

    /**
     * Because configItem is lazy, every call here gets the same inputs, so the three uses in
     * call() yield one path.
     */
    private fun buildFilePath(): String {
        return CloudConfigApi.buildFilePath(dirConfig, configItem?.configId().orEmpty(), configItem?.version()
            ?: -1, configItem?.configType() ?: 0)

    }


    override fun call(): Pair<Boolean, String> {

        var tempFile: File? = null
            if (data.isSuccess()) {
                taskStat?.recordStep(2, null)
                // A fresh instance always wins this compareAndSet from false to true, so its first
                // call decompresses even over an existing target file.
                val lock = running.compareAndSet(false, true)
                tempFile = File(buildFilePath())
                // 首次处理或目标文件不存在时才解压
                if (lock || !tempFile.exists()) {

                    val parentFile = tempFile.parentFile
                    // The target directory may not exist yet, and opening a sink inside a missing
                    // directory would throw and be recorded as a failure.
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs()
                    }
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
                        // Nulling the file makes the verify step below skip, so a failed
                        // decompression returns false.
                        tempFile = null
                    }

                }else{
                    // The target already exists and this is not the first call, so the compressed
                    // download is only discarded.
                    val zipFile = File(data.tempFilePath().orEmpty())
                    if (zipFile.exists()){
                        zipFile.delete()//去除压缩文件
                    }
                }


            }

            // Stays false when the download failed, because tempFile is then still null.
            var result = false
            tempFile?.let {
                if (it.exists()) {
                    taskStat?.recordStep(3, null)
                    try {

                        it.setWritable(true)
                        // Opening read-only is the validity check: a file SQLite cannot open
                        // throws SQLException, and the result stays false.
                        val newDb = SQLiteDatabase.openDatabase(it.absolutePath, null, SQLiteDatabase.OPEN_READONLY)
                        running.set(false)

                        if (newDb.isOpen) {
                            newDb.close()
                            result = true
                            taskStat?.recordStep(4, buildFilePath())

                        }


                    } catch (e: SQLException) {

                        taskStat?.recordException(e)
                        result = false
                    }
                }
            }

        // The path is returned even on failure, so only the Boolean shows whether it holds a
        // database that opened.
        return Pair(result, buildFilePath())



    }


    fun executeAsync(callback: () -> Unit) {

        ThreadTaskManager.getInstance().execute(this, object : ResultListener<Pair<Boolean, String>> {
            override fun onResult(state: ResultState?, result: Pair<Boolean, String>?, thread: Thread?, exp: Throwable?) {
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


                // Runs for every state, including failure and a null state, so the callback only
                // signals completion; the result Pair is not passed on.
                callback()

            }

        }, false, 30, TimeUnit.SECONDS)


    }


}
