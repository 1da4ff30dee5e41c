/*
 * Reports opex mount results to the server from a background Runnable. run() exits when the stored
 * opex package list is null or empty. Otherwise it takes a wake lock for up to 20000 ms and builds
 * a request, either from the MountResult list or, when a package name is present, from that name.
 * The request is sent only once user setup is complete, and handleResponse reads the result.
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
import com.oplus.ota.opex.OpexPackageHelper
import java.io.IOException
import okhttp3.Request
import okhttp3.Response
import ota.query.RequestBuilder

class OpexMountResultFeedbackRunnable(
    private val opexPackages: ArrayList<OpexPackageHelper.MountResult>?,
    private val opexPackageName: String?,
    private val context: Context,
) : Runnable {

    override fun run() {
        val opexPackageList = DbHelper.getInstance().opexPackageList
        if (opexPackageList == null || opexPackageList.packageList.size <= 0) {
            Logger.debug("OpexMountResultFeedbackRunnableno opex update, no need to feedback")
            return
        }
        val wakeLock =
            (context.getSystemService("power") as PowerManager).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "ota:OpexMountResultFeedbackRunnable"
            )
        // The timeout bounds the hold time even if release is never reached. finally releases the
        // lock earlier when it is still held.
        wakeLock.acquire(20000)
        // Kept outside the try so that finally can close it. It remains null when the setup check
        // fails.
        var response: Response? = null
        try {
            // Both a null and an empty package name choose the opexPackages builder.
            val request: Request? = if (TextUtils.isEmpty(opexPackageName)) {
                RequestBuilder.buildOpexMountResultRq(
                    context,
                    opexPackages
                )
            } else {
                RequestBuilder.buildOpexMountResultRqFromJson(context, opexPackageName)
            }
            if (request != null) {
                // Unset reads as 0. In that case nothing is sent and handleResponse only logs the
                // null response.
                if (Settings.Secure.getInt(context.contentResolver, "user_setup_complete", 0) == 1) {
                    val client = OTAApplication.getHttpClient()
                    // Serialized with every other holder of OTAApplication.httpLock for the whole
                    // blocking call.
                    synchronized(OTAApplication.httpLock) {
                        response = client.newCall(request).execute()
                    }
                }
                handleResponse(response)
            } else {
                Logger.debug("OpexMountResultFeedbackRunnableResultFeedbackRunnable request is null")
            }
        } catch (e: IOException) {
            // Only IOException is handled here. Other exceptions propagate once finally has run.
            Logger.error("OpexMountResultFeedbackRunnable", "" + e)
        } finally {
            // Frees the connection on every path, including a throw from handleResponse.
            response?.close()
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }
    }

    private companion object {

        fun handleResponse(response: Response?) {
            if (response != null) {
                val code = response.code
                StringBuildHelper.logInfoIntValue(
                    "ResultFeedbackRunnable response state is ",
                    code,
                    "OpexMountResultFeedbackRunnable"
                )
                if (code == 200) {
                    Logger.info(
                        "OpexMountResultFeedbackRunnable",
                        "upgrade result feedback success!"
                    )
                    // The "opex_mount_result_feedback" key is removed only on status 200; every
                    // other status keeps it.
                    PersistentPrefStore.getInstance().removeKey("opex_mount_result_feedback")
                } else {
                    Logger.error(
                        "OpexMountResultFeedbackRunnable",
                        "ResultFeedbackRunnable response return error."
                    )
                }
            } else {
                Logger.info(
                    "OpexMountResultFeedbackRunnable",
                    "ResultFeedbackRunnable HttpResponse responseBody is null"
                )
            }
        }
    }
}
