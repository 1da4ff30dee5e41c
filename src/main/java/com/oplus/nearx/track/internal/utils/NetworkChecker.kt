package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import org.json.JSONObject

/**
 * Parsing helpers for the balance rows that travel as JSON text between processes.
 */
object NetworkChecker {
    /** Reads one row written by BalanceEventProvider; malformed text gives null. */
    @JvmStatic
    fun parseCompleteness(text: String): BalanceCompleteness? = runCatching {
        val json = JSONObject(text)
        // A missing numeric field reads as 0 and a missing sequenceId as "0", so a partial row
        // still parses.
        BalanceCompleteness(
            json.optLong("_id"),
            json.optLong("eventTime"),
            json.optLong("createNum"),
            json.optLong("uploadNum"),
            json.optString("sequenceId", "0")
        )
    }.getOrNull()
}
