/*
 * Merges concurrent requests that share a methodId into one run and sends its result to every
 * waiting caller. executeAsync moves to the scheduler thread, where the first request records a
 * start time and starts the work on a worker thread, while later ones only queue their callback.
 * The work reports through an inner callback, then requestFinish and requestFinishImpl. A run
 * older than timeout is failed with a timeout error when the next request for that methodId
 * arrives.
 */
package com.platform.usercenter.account.ams.clients

import com.platform.usercenter.account.ams.AcAccountConfig
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.AcInnerCallbackWrapper
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcThreadPoolUtils

/**
 * 请求调度中心
 * 1. 同一methodId执行中的重复请求只追加回调，结束后统一回调
 * 2. 使用map缓存请求开始时间和回调，超时后统一返回超时错误
 * baseAppId 表示调用方的appid，
 */
class AcAccountScheduler(val tag: String, private val baseAppId: String) {
    var timeout = AcAccountConfig.DEFAULT_REQ_TIMEOUT
    private val executeTime = HashMap<String, Long>()
    private val callbackMap = HashMap<String, ArrayList<AcInnerCallbackWrapper>>()
    /**
     * Inner callback of the current run for each methodId; a result is accepted only from the
     * callback stored here.
     */
    private val innerCallbackMap = HashMap<String, AcCallback<Any>>()

    private fun addCallback(methodId: String, traceId: String, callback: AcCallback<Any?>) {
        val callbackWrapper = AcInnerCallbackWrapper(traceId, callback)
        val list = callbackMap[methodId]
        if (list != null) {
            list.add(callbackWrapper)
        } else {
            val wrapperList = ArrayList<AcInnerCallbackWrapper>()
            callbackMap[methodId] = wrapperList
            wrapperList.add(callbackWrapper)
        }
    }

    private fun isExecuting(methodId: String): Boolean {
        val currentTime = System.currentTimeMillis()
        // An absent entry records currentTime and yields 0, so the first request reads as not
        // executing.
        val preTime: Long = executeTime[methodId] ?: 0L.apply {
            executeTime[methodId] = currentTime
        }
        AcLogUtil.i(tag, "isExecuting pre = $preTime, current = $currentTime , timeout = $timeout")
        // Timeout is checked only when a new request arrives: with timeout 30000, preTime 1000 and
        // currentTime 32000, 31000 > 30000 fails the old callbacks; a clock that moved backwards
        // also counts as timed out.
        if (preTime > 0 && (currentTime - preTime > timeout || preTime > currentTime)) {
            //超时后统一走超时处理逻辑
            onAsyncTimeout(methodId)
            // requestFinishImpl removed the entry, so it is recorded again to mark the new run as
            // started.
            executeTime[methodId] = currentTime
        } else if (preTime > 0) {
            return true
        }
        return false
    }

    private fun onAsyncTimeout(methodId: String) {
        AcLogUtil.e(tag, "onAsyncTimeout, methodId: $methodId, appId: $baseAppId")
        // Dropping the inner callback makes a late result from the abandoned run fail the identity
        // check in requestFinish.
        innerCallbackMap.remove(methodId)
        requestFinishImpl(
            methodId,
            AcApiResponse<Any?>(ResponseEnum.ERROR_REQUEST_TIMEOUT.code, ResponseEnum.ERROR_REQUEST_TIMEOUT.remark)
        )
    }

    private fun requestFinish(traceId: String, methodId: String, response: Any, innerCallback: AcCallback<Any>) {
        AcLogUtil.i(tag, "requestFinish response traceId:$traceId $methodId on ${Thread.currentThread().id},appId: $baseAppId}")
        AcThreadPoolUtils.runOnSchedulerThread {
            // A request abandoned by timeout no longer owns the pending callbacks.
            if (innerCallbackMap[methodId] === innerCallback) {
                requestFinishImpl(methodId, response)
            }
        }
    }

    private fun requestFinishImpl(methodId: String, result: Any) {
        // result must be an AcApiResponse, or this cast throws.
        val response = result as AcApiResponse<Any>
        val list = callbackMap[methodId]
        AcLogUtil.i(tag, "requestFinishImpl response $methodId on ${Thread.currentThread().id}, code: ${response.code}, appId: $baseAppId, size: ${list?.size}")
        // The list is removed before dispatch, so callbacks added afterwards belong to a new run;
        // each callback is posted separately to the callback thread.
        callbackMap.remove(methodId)?.forEach { wrapper ->
            AcLogUtil.i(tag, "requestFinishImpl callback traceId: ${wrapper.traceId}")
            AcThreadPoolUtils.runOnSchedulerCallBackThread {
                AcLogUtil.i(tag, "runOnSchedulerCallBackThread callback call traceId: ${wrapper.traceId}")
                wrapper.callback.call(result)
                AcLogUtil.i(tag, "runOnSchedulerCallBackThread callback finish traceId: ${wrapper.traceId}")
            }
        }
        innerCallbackMap.remove(methodId)
        // Clearing the start time lets the next request for this methodId start a fresh run.
        executeTime.remove(methodId)
    }

    fun <T> executeAsync(
        methodId: String,
        traceId: String,
        callback: AcCallback<AcApiResponse<T>>,
        run: (AcCallback<Any>) -> Unit
    ) {
        AcLogUtil.i(tag, "executeAsync $methodId , appId: $baseAppId, traceId: $traceId")
        AcThreadPoolUtils.runOnSchedulerThread {
            executeAsyncImpl(methodId, traceId, callback, run)
        }
    }

    fun <T> executeAsyncImpl(
        methodId: String,
        traceId: String,
        callback: AcCallback<AcApiResponse<T>>,
        run: (AcCallback<Any>) -> Unit
    ) {
        val executing = isExecuting(methodId)
        AcLogUtil.i(tag, "executeAsyncImpl $methodId , isExecuting: $executing, appId: $baseAppId, traceId: $traceId")
        // Every caller's callback is queued, the first one included, so all of them receive the
        // result through requestFinishImpl.
        addCallback(methodId, traceId, callback as AcCallback<Any?>)
        if (!executing) {
            val innerCallback = object : AcCallback<Any> {
                override fun call(response: Any) {
                    requestFinish(traceId, methodId, response, this)
                }
            }
            // Stored before the work starts so the identity check in requestFinish matches this
            // run.
            innerCallbackMap[methodId] = innerCallback
            AcThreadPoolUtils.runOnWorkerThread {
                AcLogUtil.i(tag, "executeAsyncImpl $methodId on ${Thread.currentThread().id}, appId: $baseAppId")
                run.invoke(innerCallback)
            }
        }
    }
}
