/*
 * Runs the teenage verification flow for the account SDK. The agent's entry point hands the
 * caller's context and callback to a TeenageVerifyTask on a worker thread. The companion's
 * upgrade-check routine makes a blocking upgrade-check network request and then decides on the
 * main thread. It either opens the upgrade guide, reports a code to the callback, or launches the
 * account app's teenage activity. When that activity is launched, the callback is parked in the
 * static ApkInfoUtil.teenageCallback and a Messenger on ApkInfoUtil's handler travels in the
 * intent, so the final result arrives later through that handler.
 */
package com.platform.usercenter.sdk.teenageauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Messenger

import androidx.annotation.Keep

import com.accountservice.AccountPackageUtil
import com.accountservice.ApkInfoUtil
import com.accountservice.CheckUpgradeService
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.apis.beans.AcCheckUpgradeRequest
import com.platform.usercenter.account.ams.apis.beans.AcCheckUpgradeResponse
import com.platform.usercenter.account.ams.clients.TeenageVerifyTask
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.constants.AcConstants
import com.platform.usercenter.common.data.AcAppInfo
import com.platform.usercenter.common.net.newnet.AcIdSdkNetManager
import com.platform.usercenter.common.net.newnet.data.AcIdSdkNetResponse
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcThreadPoolUtils
import com.platform.usercenter.sdk.AcCheckUpgradeUtil
import com.platform.usercenter.sdk.verifysystembasic.data.AcInnerVerifyResultData

import java.lang.reflect.Method

@Keep
class AcIDTeenageVerifyAgent : AcITeenageVerifyAgent {
    /**
     * Fixed constant returned on every read; it changes only when the source is edited, together
     * with versionName.
     */
    override val versionCode: Int
        get() = 10401

    override val versionName: String?
        get() = "1.4.1"

    override fun startTeenageVerifyForResult(
        context: Context, app: String?, scene: String?,
        callback: AcCallback<AcApiResponse<AcTeenagerVerifyResult>?>
    ) {
        AcLogUtil.i(TAG, "startOperateVerify")
        // The application context goes along for the lookups and the network manager, while the
        // original context is kept for starting activities and reading app info.
        val appContext = context.applicationContext
        // 在子线程中检查升级并启动青少年认证。
        AcThreadPoolUtils.runOnWorkerThread(TeenageVerifyTask(appContext, context, app, scene, callback))
    }

    companion object {
        private const val TAG = "AcTeenageVerifyAgent"

        /**
         * The request runs synchronously on the calling thread before anything is posted to the
         * main thread, so the main thread never waits on it.
         */
        @JvmStatic
        fun checkUpgradeThenStartVerify(
            applicationContext: Context?, context: Context, packageName: String?, scene: String?,
            callback: AcCallback<AcApiResponse<AcTeenagerVerifyResult>>
        ) {
            // The reflective lookup happens before the request; a null method sends the flow
            // straight to the direct app launch, whatever the server replies.
            val method: Method? = AcCheckUpgradeUtil.findIntentUpgradeGuideMethod()
            val sdkNetManager: AcIdSdkNetManager = AcIdSdkNetManager.getInstance(applicationContext)
            val mw = sdkNetManager.getAcNetRequestService(CheckUpgradeService::class.java)
            val netRequest = mw.checkUpgrade("", "", AcCheckUpgradeRequest("child"))
            val response: AcIdSdkNetResponse<AcCheckUpgradeResponse>? = sdkNetManager.retrofitCallSync(netRequest)
            // Branches are checked in order: missing method, then the -417006 code, which is
            // reported as DEVICE_NETWORK_NO_AVAILABLE, then a successful reply carrying data.
            // Every other case falls through to the direct app launch.
            AcThreadPoolUtils.runOnMainThread {
                if (method == null) {
                    AcLogUtil.w(TAG, "startTeenageVerifyForResult, method is null, not get intent ui.")
                    startAccountOrCallbackNotSupport(
                        context, packageName, scene, callback,
                        applicationContext!!
                    )
                    return@runOnMainThread
                }
                if (response != null && response.code == -417006) {
                    callback.call(getCallBackResponse(ResponseEnum.DEVICE_NETWORK_NO_AVAILABLE))
                    AcLogUtil.e(TAG, "startTeenageVerifyForResult no network")
                    return@runOnMainThread
                }
                if (response != null && response.isSuccess && null != response.data) {
                    val isNeedUpgrade = response.data!!.isNeedUpgrade
                    val isContainValidData = response.data!!.isContainValidData
                    AcLogUtil.d(
                        TAG, "startTeenageVerifyForResult, isNeedUpgrade = " + isNeedUpgrade
                                + ", isContainValidData = " + isContainValidData
                    )
                    // Both flags must be true to show the upgrade guide. For example,
                    // isNeedUpgrade = true with isContainValidData = false still goes to the
                    // direct launch.
                    if (isNeedUpgrade && isContainValidData) {
                        AcCheckUpgradeUtil.intentToUpgradeGuideActivity(method, context, response.data)
                        callback.call(
                            getCallBackResponse(
                                ResponseEnum.TEENATE_VERIFY_NEED_UPGRADE_GUIDE
                            )
                        )
                    } else {
                        startAccountOrCallbackNotSupport(
                            context, packageName, scene, callback,
                            applicationContext!!
                        )
                    }
                } else {
                    AcLogUtil.w(TAG, "startTeenageVerifyForResult, response error.")
                    startAccountOrCallbackNotSupport(
                        context, packageName, scene, callback,
                        applicationContext!!
                    )
                }
            }
        }

        /**
         * Builds a response from the enum's code and remark with no payload. It is used for
         * outcomes that end the flow immediately.
         */
        private fun getCallBackResponse(re: ResponseEnum): AcApiResponse<AcTeenagerVerifyResult> {
            return AcApiResponse(re.code, re.remark, null)
        }

        /**
         * The teenage activity is launched only if an activity in the account package matches the
         * action with MATCH_DEFAULT_ONLY and ApkInfoUtil also reports teenage support. Otherwise
         * TEENATE_APP_VERSION_NOT_SUPPORT is reported.
         */
        private fun startAccountOrCallbackNotSupport(
            context: Context, packageName: String?, scene: String?,
            callback: AcCallback<AcApiResponse<AcTeenagerVerifyResult>>, appContext: Context
        ) {
            val apkPkg: String = AccountPackageUtil.getAccountPackageName(appContext)
            val action = AcConstants.getTeenageActionStr()
            val intent = Intent(action)
            // Pinning the package means only the account app's activity can match the action.
            intent.setPackage(apkPkg)

            val pm: PackageManager? = appContext.applicationContext.packageManager
            val resolveInfos: List<ResolveInfo>? = pm?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            val ableToResolveApk = resolveInfos?.size!! > 0
            if (ableToResolveApk && ApkInfoUtil.isApkSupportTeenage(
                    appContext,
                    apkPkg
                )
            ) {
                AcLogUtil.i(TAG, "startTeenageVerifyForResult apk")

                // This is a single static slot, so a second launch replaces the callback stored by
                // the first.
                ApkInfoUtil.teenageCallback = callback
                val messenger = Messenger(ApkInfoUtil.messengerHandler)
                intent.putExtra(AcConstants.KEY_MESSENGER, messenger)
                intent.putExtra(AcConstants.KEY_SCENE_PARAM, scene)
                intent.putExtra(AcConstants.KEY_PACKAGE_PARAM, packageName)
                intent.putExtra(
                    AcConstants.getExtraNameAppInfoXor8(),
                    AcAppInfo.toJson(AcAppInfo.getAppInfo(context))
                )
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    // A successful start reports nothing here; the result comes later through the
                    // Messenger.
                    context.startActivity(intent)
                } catch (e: Exception) {
                    AcLogUtil.e("ApkInfoUtil", "startAccountApkForTeenage", e)
                    val resultData = AcInnerVerifyResultData(
                        AcConstants.TEENAGE_VERIFY_RESULT_CODE_FAILED, e.message
                    )
                    // A failed start is reported at once with the failure code, the exception's
                    // message and an AcTeenagerVerifyResult built from an empty string.
                    callback.call(
                        AcApiResponse(
                            ResponseEnum.TEENATE_VERIFY_RESULT_CODE_FAILED.code,
                            resultData.msg, AcTeenagerVerifyResult("")
                        )
                    )
                }
            } else {
                callback.call(getCallBackResponse(ResponseEnum.TEENATE_APP_VERSION_NOT_SUPPORT))
                AcLogUtil.e(TAG, "not supprot teenage verify")
            }
        }
    }
}
