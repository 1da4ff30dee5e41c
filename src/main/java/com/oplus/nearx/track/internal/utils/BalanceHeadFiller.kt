/*
 * Edits a packet-header JSON object in place, as a callback that receives a possibly null
 * AppConfig. Each flag in headSwitch either removes its key or, for a subset of keys, writes a
 * fresh value when the flag is clear. Keys with no else-branch are left untouched when their flag
 * is clear, so they keep whatever the incoming JSON already held. Fresh values come from NtpHelper
 * through PostTimeCapture, TrackContext for appId, AppContextProvider and the network type of the
 * app context.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.content.AppContext
import com.oplus.nearx.track.internal.common.content.TrackContext
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 按 headSwitch 的各个位决定包头字段：置位的字段被移除，否则按需写入
 */
internal class BalanceHeadFiller(
    private val jsonObject: JSONObject,
    private val headSwitch: Long,
    private val appId: Long
) : (AppConfig?) -> Unit {
    override fun invoke(appConfig: AppConfig?) {
        // $post_time reads postTime.element after getTime returns, so it holds what the
        // PostTimeCapture callback stored by then, or 0, the LongRef default, if nothing was
        // stored.
        val postTime = Ref.LongRef()
        NtpHelper.getTime(PostTimeCapture(postTime))
        val context = AppContext.getContext()
        // This key and most later ones are only ever removed; when their flag is clear the
        // existing value is kept, not refreshed.
        if (isBitSet(0, headSwitch)) {
            jsonObject.remove("\$client_id")
        }
        if (isBitSet(1, headSwitch)) {
            jsonObject.remove("\$client_type")
        }
        if (isBitSet(2, headSwitch)) {
            jsonObject.remove("\$custom_client_id")

        } else {
            jsonObject.put("\$custom_client_id", TrackContext.get(appId).getCustomClientId())

        }
        if (isBitSet(3, headSwitch)) {
            jsonObject.remove("\$duid")
        } else {
            jsonObject.put("\$duid",
                    AppContextProvider.getDuid())
        }

        if (isBitSet(4, headSwitch)) {
            jsonObject.remove("\$brand")
        }
        if (isBitSet(5, headSwitch)) {
            jsonObject.remove("\$model")
        }
        if (isBitSet(6, headSwitch)) {
            jsonObject.remove("\$platform")
        }
        if (isBitSet(7, headSwitch)) {
            jsonObject.remove("\$os_version")
        }
        if (isBitSet(8, headSwitch)) {
            jsonObject.remove("\$rom_version")
        }
        if (isBitSet(9, headSwitch)) {
            jsonObject.remove("\$android_version")
        }
        if (isBitSet(10, headSwitch)) {
            jsonObject.remove("\$sdk_version")
        }
        if (isBitSet(11, headSwitch)) {
            jsonObject.remove("\$app_id")
        } else {
            // Written as a string, so appId 20001 becomes "20001".
            jsonObject.put("\$app_id", appId.toString())
        }
        if (isBitSet(12, headSwitch)) {
            jsonObject.remove("\$post_time")
        } else {
            jsonObject.put("\$post_time", postTime.element)
        }
        if (isBitSet(13, headSwitch)) {
            jsonObject.remove("\$app_package")
        }
        if (isBitSet(14, headSwitch)) {
            jsonObject.remove("\$app_version")
        }
        if (isBitSet(15, headSwitch)) {
            // Unlike the other flags, this branch puts null, which JSONObject treats as removing
            // the key, so the effect matches remove.
            jsonObject.put("\$region_code", null)
        }
        if (isBitSet(16, headSwitch)) {
            jsonObject.remove("\$ouid")
        }
        if (isBitSet(17, headSwitch)) {
            jsonObject.remove("\$sdk_package_name")
        }
        if (isBitSet(18, headSwitch)) {
            jsonObject.remove("\$channel")
        } else {
            // With a null appConfig or a null channel, put receives null and the $channel key is
            // removed instead of written.
            jsonObject.put("\$channel", appConfig?.channel)
        }
        if (isBitSet(19, headSwitch)) {
            jsonObject.remove("\$carrier")
        }
        if (isBitSet(20, headSwitch)) {
            jsonObject.remove("\$access")
        } else {
            jsonObject.put("\$access", getNetworkType(context))
        }
        if (isBitSet(21, headSwitch)) {
            jsonObject.remove("\$region")
        }
        if (isBitSet(22, headSwitch)) {
            jsonObject.remove("\$region_mark")
        }
        if (isBitSet(23, headSwitch)) {
            jsonObject.remove("\$multi_user_id")
        }
        if (isBitSet(24, headSwitch)) {
            jsonObject.remove("\$app_uuid")
        }

        if (isBitSet(25, headSwitch)) {
            jsonObject.remove("\$app_name")
        } else {
            jsonObject.put("\$app_name", AppContextProvider.appName)
        }

        if (isBitSet(26, headSwitch)) {
            jsonObject.remove("\$user_id")
        } else {
            jsonObject.put(
                "\$user_id",
                TrackContext.get(appId).getUserId()
            )
        }

        if (isBitSet(27, headSwitch)) {
            jsonObject.remove("\$cloud_config_product_version")
        } else {
            // Any null link in the configControl chain yields null here, which likewise drops the
            // key.
            jsonObject.put(
                "\$cloud_config_product_version",
                TrackContext.get(appId).remoteConfigManager.configControl?.cloudConfigCtrl?.productVersion()
            )
        }

        if (isBitSet(28, headSwitch)) {
            jsonObject.remove("\$app_version_code")
        }
    }
}
