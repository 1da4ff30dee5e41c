package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.storage.db.common.entity.AppConfig
import org.json.JSONObject

/**
 * Converts AppConfig to and from the JSON text that travels through the provider calls.
 */
object AppConfigJson {
    @JvmStatic
    fun toJson(appConfig: AppConfig): JSONObject {
        val json = JSONObject()
        // These keys must match the ones fromJson reads.
        json.put("_id", appConfig._id)
        json.put("appId", appConfig.appId)
        json.put("channel", appConfig.channel)
        json.put("customHead", appConfig.customHead)
        return json
    }

    /** Malformed text gives null. */
    @JvmStatic
    fun fromJson(text: String): AppConfig? = runCatching {
        // A missing key gives 0 for the ids, not a failure. Only text that is not a JSON object
        // gives null.
        val json = JSONObject(text)
        AppConfig(
            json.optLong("_id"),
            json.optLong("appId"),
            json.optString("channel"),
            json.optString("customHead")
        )
    }.getOrNull()
}
