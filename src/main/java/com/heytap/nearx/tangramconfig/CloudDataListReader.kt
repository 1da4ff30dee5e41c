/*
 * Reads a downloaded config file, unzipping it first when isZip is set, and hands its text and a
 * list of objects parsed from it to the callback. The raw text goes through onOriginData before
 * parsing, then the typed list goes through onConfigDataList, each paired with a ConfigVersionInfo
 * built from ctrl.dirConfig. A failure at any step, including a Gson parse error, is logged and
 * reported through onError(-1, ...). The needDelete flag is shared with the caller: this reader
 * may clear it, and the file it read is deleted only while the flag stays true.
 */
package com.heytap.nearx.tangramconfig

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.util.UnzipUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.jvm.internal.Ref

/**
 * 从文件读去VC 列表数据
 */
internal class CloudDataListReader(
      private val callback: AbsJSonCallBack?,
      private val isZip: Boolean,
      private val ctrl: TangramConfigCtrl,
      private val needDelete: Ref.BooleanRef,
      private val configCodes: String,
      private val clazz: Class<*>
) : (File) -> Unit {
      override fun invoke(file: File) {
            var jSonConfig = ""
            // stays null until the input file has been checked, so an early failure deletes nothing
            var targetFile: File? = null
            try {
                  //读取文件内容
                  if (file.length() == 0L) {
                        callback?.onError(-1, null)
                        return
                  }
                  targetFile = file
                  if (isZip) {
                        // If unzipping yields no file, the flag is cleared so the original archive
                        // is kept; if it succeeds, the unzipped file is read and later deleted
                        // instead of the archive.
                        val unzipFile = UnzipUtils.unAFileZip(file)
                        if (unzipFile != null && unzipFile.exists()) targetFile =
                              unzipFile.apply { ctrl.logger.e("Create", "解压后的文件:$this") }
                        else needDelete.element = false
                  }
                  val configInfo = ConfigVersionInfo(
                        configCodes,
                        2,
                        ctrl.dirConfig.configVersion(
                              configCodes
                        ),
                        ctrl.dirConfig.configMaxVersion(configCodes),
                        ctrl.dirConfig.productVersion()
                  )

                  BufferedReader(FileReader(targetFile)).use { r ->
                        var line: String? = r.readLine()
                        while (line != null) {
                              // Line terminators are dropped, so the file becomes one string with
                              // its lines joined directly.
                              jSonConfig += line
                              line = r.readLine()
                        }
                        //解析数据
                        if (jSonConfig.isEmpty()) {
                              ctrl.logger.d("CloudConfig", "getJSonConfig方法中未获取有效数据，请检查设置...")
                              callback?.onOriginData(jSonConfig, configInfo)

                        } else {
                              callback?.onOriginData(jSonConfig, configInfo)
                              val gson = Gson()
                              // Building List<clazz> as the type makes Gson create clazz instances
                              // for the elements rather than generic maps.
                              val listTypes = TypeToken.getParameterized(List::class.java, clazz).type
                              ctrl.logger.d("CloudConfig", "getJSonConfig E : $listTypes")
                              val dataList: List<Any> = gson.fromJson<List<Any>>(jSonConfig, listTypes)
                              callback?.onConfigDataList(dataList, configInfo)
                        }
                  }
                  if (targetFile.exists() && needDelete.element) {
                        targetFile.delete()
                  }
            } catch (th: Throwable) {
                  try {
                        ctrl.logger.e(
                              "CloudConfig",
                              "CloudConfig 解析数据 ${th.localizedMessage} ${th.message}${th.stackTrace}"
                        )
                        callback?.onError(-1, th)
                  } finally {
                        if (targetFile != null && targetFile.exists() && needDelete.element) {
                              targetFile.delete()
                        }
                  }
            }
      }

}
