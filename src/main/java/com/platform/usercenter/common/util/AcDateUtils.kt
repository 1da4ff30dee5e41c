/*
 * Formats an epoch-millisecond timestamp as text.
 */
package com.platform.usercenter.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AcDateUtils {
    fun toDateString(time: Long): String {
        // A fresh formatter is built on each call, and month abbreviations follow the CHINA
        // locale.
        val simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS", Locale.CHINA)
        return simpleDateFormat.format(Date(time))
    }
}
