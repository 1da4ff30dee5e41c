/*
 * Applies a taste-version update held in preferences: under a partial wake lock it parses the JSON
 * saved as taste_version_data and writes one database row per package through DbHelper.insert2. It
 * then reports the outcome through OtaReporter and posts message 2003 on success or 2001
 * otherwise. run() blocks its thread, including a 200 ms sleep.
 */
package ota.query

import android.content.ContentValues
import android.content.Context
import android.os.Handler
import android.os.PowerManager
import app.prefs.DbHelper
import app.prefs.DefaultPrefStore
import com.oplus.common.OtaCommonUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import ota.report.OtaReporter
import ota.util.Logger

class TasteOtaUpdateRunnable(private val context: Context, private val handler: Handler) :
    Runnable {

    override fun run() {
        val CheckTag = "TasteOTAUpdateRunnable"
        val updateResultTasteIsUpdate: Int

        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ota:ota_query_zip")
        // The lock is held for at most 20 000 ms; the isHeld check before the release below covers
        // the case where this timeout has already run out.
        wl.acquire(20 * 1000L)
        val jsonString = DefaultPrefStore.getInstance().getString("taste_version_data")
        // Wraps the stored JSON in an in-memory OkHttp body because ResponseParser takes a
        // response body.
        val body = jsonString.toResponseBody("application/json; charset=utf-8".toMediaType())
        val updateResInfo = ResponseParser.parseOTAUpdateResponse(body, context, true)

        if (null != updateResInfo) {
            Logger.infoWithTag(CheckTag, "saveOTAUpdateResponse: $updateResInfo")
            // Each index i builds one row from the parallel lists; every list must have at least
            // as many entries as packageNames, or indexing fails.
            for (i in updateResInfo.packageNames.indices) {
                val values = ContentValues()
                values.put("package_name", updateResInfo.packageNames[i])
                values.put("version_name", updateResInfo.versionNames[i])
                values.put("type", updateResInfo.types[i])
                values.put("size", updateResInfo.sizes[i])
                values.put("md5", updateResInfo.md5s[i])
                values.put("url", updateResInfo.urls[i])
                values.put("active_url", updateResInfo.activeUrls[i])
                values.put("id", updateResInfo.ids[i])
                values.put("streaming_property_files", updateResInfo.streamingPropertyFiles[i])
                values.put("streaming_extra_params", updateResInfo.streamingExtraParams[i])
                values.put("streaming_properties", updateResInfo.streamingProperties[i])

                Logger.debugWithTag(CheckTag, "insert value: $values")

                DbHelper.getInstance().insert2(values)
            }
            updateResultTasteIsUpdate = 1
        } else {
            Logger.errorWithTag(CheckTag, "updateResInfo is null")
            updateResultTasteIsUpdate = -1
        }
        // Only a successful parse updates the taste version state and reports (1, 0); a null parse
        // reports (0, 0).
        if (updateResultTasteIsUpdate != -1) {
            if (updateResultTasteIsUpdate == 1) {
                OtaCommonUtil.updateTasteVersionState(context)
                OtaReporter.reportCheckResult(context, 1, 0)
            }

        } else {
            OtaReporter.reportCheckResult(context, 0, 0)
        }
        Logger.infoWithTag(CheckTag, "ota has update info!!")
        // Messages are posted after the database writes and the reporting, so the handler runs
        // only after the rows are inserted.
        when (updateResultTasteIsUpdate) {
            1 -> {
                Logger.infoWithTag(CheckTag, "ota has update info!!")
                handler.sendMessage(handler.obtainMessage(2003))
            }
            -1 -> {
                Logger.infoWithTag(CheckTag, "ota don`t have update info!!")
                handler.sendMessage(handler.obtainMessage(2001))
            }
            else -> {
                Logger.infoWithTag(CheckTag, "default no update")
                handler.sendMessage(handler.obtainMessage(2001))
            }
        }


        // The wake lock is kept for a further 200 ms after the message is posted; an interrupt is
        // printed and run() goes on to the release, with the thread's interrupt status cleared.
        try {
            Thread.sleep(200)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // Releasing a reference-counted wake lock that is no longer held throws, and the timeout
        // may already have freed it.
        if (wl.isHeld) {
            wl.release()
        }

    }
}
