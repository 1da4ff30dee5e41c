/*
 * Reads a downloaded config file, unzipping it first when isZip is set, and hands its text and a
 * single object parsed from it to the callback. The raw text goes through onOriginData, then the
 * Gson result for clazz goes through onConfigData, each paired with a ConfigVersionInfo built from
 * ctrl.dirConfig. Any throwable along the way, parse errors included, is logged and reported
 * through onError(-1, ...). The caller's needDelete flag may be cleared here, and the file that
 * was read is deleted only while the flag stays true.
 */
package com.heytap.nearx.tangramconfig

import com.google.gson.Gson
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.util.UnzipUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.jvm.internal.Ref

/**
 * 从文件读去VC 数据
 */
internal class CloudDataReader(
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
                  // An empty file is reported as an error with no cause; the else branch then
                  // skips reading, and targetFile stays null so nothing is deleted.
                  if (file.length() == 0L) {
                        callback?.onError(-1, null)

                  } else {
                        targetFile = file
                        if (isZip) {
                              val unzipFile = UnzipUtils.unAFileZip(file)
                              if (unzipFile != null && unzipFile.exists()) targetFile = unzipFile.apply {
                                    ctrl.logger.d(
                                          "Create",
                                          "解压后的文件:$this"
                                    )
                              }
                              else {
                                    // Logs the unzip result's name and size, which print as null
                                    // when unzipping returned nothing, then clears the flag so the
                                    // archive is kept.
                                    ctrl.logger.d(
                                          "Create",
                                          "文件名:${unzipFile?.name} 文件大小:${unzipFile?.length()}"
                                    )
                                    needDelete.element = false
                              }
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
                                    // Lines are joined without their terminators into one string.
                                    jSonConfig += line
                                    line = r.readLine()
                              }
                              //解析数据
                              if (jSonConfig.isEmpty()) {
                                    ctrl.logger.e(
                                          "Create",
                                          "getJSonConfig方法中未获取有效数据，请检查设置..."
                                    )
                                    // Empty content still reaches onOriginData, but no parsing is
                                    // attempted and onConfigData is not called.
                                    callback?.onOriginData(jSonConfig, configInfo)
                              } else {

                                    callback?.onOriginData(jSonConfig, configInfo)
                                    val configData = Gson().fromJson(jSonConfig, clazz)
                                    callback?.onConfigData(configData, configInfo)
                              }

                        }
                        // When unzipping succeeded, this removes the unzipped copy, not the
                        // archive.
                        if (targetFile.exists() && needDelete.element) {
                              targetFile.delete()
                        }
                  }

            } catch (th: Throwable) {
                  try {
                        ctrl.logger.e(
                              "CloudConfig",
                              "CloudConfig 解析数据 ${th.localizedMessage} ${th.message}${th.stackTrace}"
                        )
                        callback?.onError(-1, th)
                  } finally {
                        // Runs even if logging or the error callback throws, so the file is still
                        // removed.
                        if (targetFile != null && targetFile.exists() && needDelete.element) {
                              targetFile.delete()
                        }
                  }
            }
      }
}
