/*
 * Reports the result of an opex download to the server from a background Runnable. run() reads the
 * stored opex package list and stops at once when it is null or empty. Otherwise it holds a
 * partial wake lock and builds a request, either from the feedback type and file names or, when a
 * package name is given, from that name. It sends the request only after device setup is complete
 * and hands the response to handleResponse.
 */
package app.ota.feedback

import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.text.TextUtils
import app.download.StringBuildHelper
import ota.util.Logger
import app.prefs.DbHelper
import app.prefs.PersistentPrefStore
import com.oplus.ota.OTAApplication
import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import ota.query.RequestBuilder

class DownloadResultFeedbackRunnable(
    private val fileNames: ArrayList<String>?,
    private val feedbackType: Int,
    private val opexPackageName: String?,
    private val context: Context,
) : Runnable {

    /**
     * Passes an empty package name, so run() always builds the request from feedbackType and
     * fileNames.
     */
    constructor(
        feedbackType: Int,
        context: Context,
        fileNames: ArrayList<String>?,
    ) : this(fileNames, feedbackType, "", context) {
    }

    override fun run() {
        val opexPackageList = DbHelper.getInstance().opexPackageList
        if (opexPackageList == null || opexPackageList.packageList.size <= 0) {
            Logger.debug("DownloadResultFeedbackRunnableno opex update, no need to feedback")
            return
        }
        val wakeLock =
            (context.getSystemService("power") as PowerManager).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "ota:OpexMountResultFeedbackRunnable"
            )
        // The 20000 ms timeout lets the lock lapse on its own if run() stalls. The finally block
        // releases it sooner when it is still held.
        wakeLock.acquire(20000)
        // Declared outside the try so that finally can close it. It stays null when the setup
        // check below fails.
        var response: Response? = null
        try {
            // TextUtils.isEmpty treats null and "" alike, so either value selects the
            // feedbackType/fileNames builder.
            val request: Request? = if (TextUtils.isEmpty(opexPackageName)) {
                RequestBuilder.buildOpexDownloadResultRq(
                    feedbackType,
                    context,
                    fileNames
                )
            } else {
                RequestBuilder.buildOpexDownloadResultRqFromJson(context, opexPackageName)
            }
            if (request != null) {
                // The setting defaults to 0 when it is absent. When it is not 1, no call is made
                // and handleResponse receives null, which it only logs.
                if (Settings.Secure.getInt(context.contentResolver, "user_setup_complete", 0) == 1) {
                    val client = OTAApplication.getHttpClient()
                    // Blocking execute runs under the shared OTAApplication.httpLock, so it never
                    // overlaps other code that holds the same lock.
                    synchronized(OTAApplication.httpLock) {
                        response = client.newCall(request).execute()
                    }
                }
                handleResponse(response)
            } else {
                Logger.debug("DownloadResultFeedbackRunnableResultFeedbackRunnable request is null")
            }
        } catch (e: IOException) {
            // Only IOException is caught. Any other exception leaves run() after the finally block
            // has run.
            Logger.error("DownloadResultFeedbackRunnable", "" + e)
        } finally {
            // Closing the response frees its connection, even when handleResponse throws.
            response?.close()
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }
    }

    private companion object {

        private fun handleResponse(response: Response?) {
            if (response != null) {
                val code = response.code
                StringBuildHelper.logInfoIntValue(
                    "ResultFeedbackRunnable response state is ",
                    code,
                    "DownloadResultFeedbackRunnable"
                )
                if (code == 200) {
                    Logger.info(
                        "DownloadResultFeedbackRunnable",
                        "upgrade result feedback success!"
                    )
                    // Only an exact 200 clears this key; any other code or a null response leaves
                    // it set.
                    PersistentPrefStore.getInstance().removeKey("opex_download_result_feedback")
                } else {
                    Logger.error(
                        "DownloadResultFeedbackRunnable",
                        "ResultFeedbackRunnable response return error."
                    )
                }
            } else {
                Logger.info(
                    "DownloadResultFeedbackRunnable",
                    "ResultFeedbackRunnable HttpResponse responseBody is null"
                )
            }
        }
    }
}
