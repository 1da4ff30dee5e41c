/*
 * Counts the timestamps from the last seven days into resultMap, keyed by the minute bucket that
 * manager.dateMinuteGap returns. A null list leaves the map unchanged.
 */
package com.oplus.nearx.track.internal.balance

import java.util.concurrent.ConcurrentHashMap

/**
 * @Description 根据分钟数分类
 */
internal class ClassifyMinuteLambda(
        private val list: List<Long>?,
        private val manager: TrackBalanceManager,
        private val resultMap: ConcurrentHashMap<Long, Long>
) : (Long, Int) -> Unit by { currentTime, _ ->
    list?.forEach { itVal ->
        val intervalTime = currentTime - itVal
        //取七天内的数据计算     7d = 7*24h*60min/h*60s/min*1000ms/s = 604800000ms
        if (intervalTime < 604800000L) {
            val minuteGap = manager.dateMinuteGap(itVal)
            // An existing key is incremented and a new key starts at 1, so each bucket's value
            // equals its number of timestamps.
            if (resultMap.containsKey(minuteGap)) {
                val value = resultMap[minuteGap]
                value?.let {
                    resultMap.replace(minuteGap, value + 1L)
                }
            } else {
                resultMap.putIfAbsent(minuteGap, 1L)
            }
        }
    }
}
