/*
 * Forwards custom statistic events to StatisticsReporter, passing the arguments through unchanged
 * after writing a log line, and sends the reporter's error callback (tag, message, throwable) to
 * logger.error.
 */
package com.oplus.nearx.cloudconfig.api

import android.content.Context
import reporter.StatisticsReporter
import logging.CloudLogger

class OPlusStatisticHandler(context: Context, private val logger: CloudLogger) : StatisticHandler{

    override fun recordCustomEvent(
        context: Context,
        i: Int,
        categoryId: String,
        eventId: String,
        map: MutableMap<String, String>
    ) {
        logger.log("OPlusStatisticHandler", "使用统计数据上报模块")
        StatisticsReporter.recordCustomEvent(context, i, categoryId, eventId, map){tag, message, e->
            logger.error(tag, message, e)
        }
    }
}
