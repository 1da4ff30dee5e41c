/*
 * Retries a failed checkUpdate on a single-thread scheduler, at most retryNum times, while the
 * device is online. A failure with a new tag schedules a fixed-rate task. On its first connected
 * tick the task uses one attempt, calls checkUpdate(true) and cancels itself. When no attempts
 * remain at failure time, the counter is refilled and a statistics event is recorded. attach must
 * run before any failure, because the context, device info and statistics map are dereferenced
 * with !!.
 */
package com.heytap.nearx.tangramconfig.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 *
 * @ClassName:      CustomRetryPolicy
 * @Description:     自定义请求重试
 */
class CustomRetryPolicy(
        private var retryNum: Int = 1,
        private var retryTime: Long = 30
) : IRetryPolicy {
    private var mStatisticsData: MutableMap<String, String>? = null
    private var mContext: Context? = null
    private var mDeviceInfo: DeviceInfo? = null
    private var mConfigCtrl: TangramConfigCtrl? = null
    private var mScheduleService: ScheduledExecutorService? = null
    private var mScheduledFuture: ScheduledFuture<*>? = null
    /**
     * Connectivity read on the latest tick; when attempts run out, it selects step -10 with the
     * connected message, or -9 with the network-down message.
     */
    private var mNetState = false
    /**
     * Tag of the last handled failure, so repeated reports of the same failure schedule only once.
     */
    private var currTime = ""

    private val netDownStateErrorMsg = "网络处于关闭状态....重试失败"
    private val netConnectStateErrorMsg = "网络处于连接状态....重试失败"

    /**
     * Attempts left. Example with retryNum 2: the first failure uses one (2 to 1), the next
     * failure uses the other (1 to 0), and the third resets it to 2 and records the event.
     */
    private var calculationNum: Int = 0

    private fun cancelFuture() {
        mScheduledFuture?.apply {
            mConfigCtrl?.logger?.d("CustomPolicyTAG", "custom retry policy cancel Task")
            if (cancel(true)) {
                mScheduledFuture = null
            }
        }
    }

    private fun recordCustomEvent() {
        mConfigCtrl?.recordCustomEvent(mContext!!, "10010", "10013",
                statisticsRetryState(if (mNetState) -10 else -9, "false", if (mNetState) netConnectStateErrorMsg else netDownStateErrorMsg))
    }

    private fun retry(): ScheduledFuture<*> {
        // First runs after retryTime seconds, then every retryTime seconds until cancelled.
        return mScheduleService!!.scheduleAtFixedRate({
            if (!mScheduleService!!.isShutdown) {
                mNetState = mDeviceInfo!!.isConnectNet

                if(Thread.currentThread().isInterrupted) {
                    mConfigCtrl?.logger?.d("CustomPolicyTAG", "custom retry policy exception")
                    return@scheduleAtFixedRate
                }

                if (mNetState && calculationNum > 0) {
                    retryExecute()
                } else {
                    // While offline, the counter is refilled to retryNum and the task keeps
                    // ticking until a connected tick.
                    calculationNum = retryNum
                    return@scheduleAtFixedRate
                }

            }
        }, retryTime, retryTime, TimeUnit.SECONDS)
    }

    /*
        在请求失败时受到回调, 如果有网络, 重试指定次数
     */
    private fun retryCheckUpdate() {
        // A previous task is cancelled before the new one is scheduled, so only one timer runs.
        if (calculationNum > 0) {
            if (mScheduledFuture != null) {
                cancelFuture()
            }
            mScheduledFuture = retry()
        } else {
            calculationNum = retryNum
            recordCustomEvent()
        }

    }

    private fun retryExecute() {
        mConfigCtrl?.logger?.d("CustomPolicyTAG", "custom retry policy netState:$mNetState start")
        calculationNum -= 1
        mConfigCtrl?.checkUpdate(true)
        // Cancels the task that is running this call, so it ticks no more; the next failure with a
        // new tag schedules a fresh one.
        cancelFuture()

    }

    /*
        统计组件
     */
    private fun statisticsRetryState(
            state: Int,
            success: String,
            errorMessage: String
    ): MutableMap<String, String> {
        mConfigCtrl?.logger?.d("CustomPolicyTAG",
                "statisticsRetryState state: $state success $success errorMessage $errorMessage")
        mStatisticsData!!["time_stamp"] = System.currentTimeMillis().toString()
        mStatisticsData!!["step"] = state.toString()
        mStatisticsData!!["is_success"] = success
        mStatisticsData!!["error_message"] = errorMessage

        // Returns a copy, so later writes to the shared map do not alter the event already handed
        // out.
        return mStatisticsData!!.toMutableMap()
    }

    override fun attach(
            cloudConfigCtrl: TangramConfigCtrl,
            context: Context,
            map: MutableMap<String, String>
    ) {
        mContext = context
        mConfigCtrl = cloudConfigCtrl
        mDeviceInfo = DeviceInfo(context)
        mStatisticsData = ConcurrentHashMap()
        // Network type is captured once here and is not refreshed for later events.
        mStatisticsData!!["net_type"] = DeviceInfo.getNetworkType(context)
        mStatisticsData!!["client_version"] = "unspecified"
    }


    override fun onNetChanged() {
    }

    override fun getRetryTime(): Long {
        // Converts seconds to milliseconds, for example 30 to 30000.
        return retryTime * 1000
    }

    override fun onCheckUpdateFailed(tag: String) {
        if (currTime != tag) {
            currTime = tag
            retryCheckUpdate()
        }

    }

    override fun onRetrySuccess() {
        // A successful retry restores the full budget for the next failure.
        calculationNum = retryNum
    }

    init {
        // Non-positive arguments fall back to 1 attempt and 30 seconds.
        if (retryNum <= 0) {
            retryNum = 1
        }

        if (retryTime <= 0) {
            retryTime = 30
        }

        calculationNum = retryNum
        mScheduleService = Executors.newScheduledThreadPool(1)
    }
}
