/*
 * Tracks open trace chains by trace id, queues closed ones in memory and in an injected storage,
 * and uploads the whole queue in one batch when conditions allow. createChain, addChainNode and
 * closeChain feed chains in; closeChain passes the chain to addChainStr, which on an IO thread
 * reloads cached chains, trims the queue to the newest 30 and then either uploads or persists.
 * checkCondition gates each upload on a daily failure cap, a force flag, the queue size or a
 * 12-hour interval, and mirrors timestamps and failure counts to storage. Call setTraceStorage
 * first, because every storage access is skipped while it is null. All of this does nothing unless
 * the region mark is "CN".
 */
package com.platform.usercenter.account.ams.trace

import android.content.Context

import com.platform.usercenter.account.ams.apis.LogUploadApi
import com.platform.usercenter.account.ams.interfaces.IAcTraceStorage
import com.platform.usercenter.common.net.AcNetworkBase
import com.platform.usercenter.common.util.AcDeviceUtil
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcMD5Util
import com.platform.usercenter.common.util.AcThreadPoolUtils

import kotlin.random.Random

object AcChainManager {
    /**
     * Stays null until setTraceStorage is called.
     */
    private var mTraceStorage: IAcTraceStorage? = null

    /**
     * Closed chains waiting for upload, oldest first once initChainStrList has sorted the cached
     * ones by timestamp.
     */
    private val chainList by lazy { ArrayList<Chain>() }

    /**
     * Open chains keyed by trace id; entries leave only through closeChain or removeChain.
     */
    private val currentChainMap by lazy { HashMap<String, Chain>() }

    //单日上报失败次数
    private var curFailCount = 0L

    /**
     * A value of -1 means it has not been loaded from storage yet.
     */
    private var preUploadTime = -1L
    /**
     * Start of the 24-hour failure window; -1 means no window is open or it has not been loaded.
     */
    private var preFailTime = -1L

    private const val TAG = "AcChainManager"

    /**
     * An upload fires once the queue holds more than 10 chains, that is at 11.
     */
    private const val UPLOAD_SIZE = 10
    private const val MAX_SIZE = 30

    /**
     * Twelve hours, which is 43,200,000 ms.
     */
    private const val REQUEST_INTERVAL = 12 * 60 * 60 * 1000L

    //最大失败次数
    private const val MAX_FAIL_COUNT_ONE_DAY = 5

    private const val SP_KEY_UPLOAD_TIME = "SP_KEY_UPLOAD_TIME"
    private const val SP_KEY_UPLOAD_FAIL_COUNT = "SP_KEY_UPLOAD_FAIL_COUNT"
    private const val SP_KEY_UPLOAD_FAIL_TIME = "SP_KEY_UPLOAD_FAIL_TIME"

    /**
     * try to upload last message
     */
    @JvmStatic
    fun checkUpload(context: Context, networkManager: AcNetworkBase) {
        if (!checkSwitchOn()) {
            return
        }
        AcThreadPoolUtils.runOnIoThread {
            // Reload first so the size check counts the chains persisted by earlier sessions.
            initChainStrList()

            if (checkCondition(context, false)) {
                AcLogUtil.i(TAG, "checkUpload -> upload")
                // Uses a no-op failure action, so queued chains stay in chainList and in storage.
                uploadChains(networkManager, context) {}
            }
        }
    }

    @JvmStatic
    fun createChain(traceId: String, businessId: String, logParentId: String = "0"): Chain {
        // An existing chain is returned as is, and a new businessId or logParentId is ignored.
        var chain = currentChainMap[traceId]
        if (chain == null) {
            chain = Chain(traceId, businessId, logParentId)
            currentChainMap[traceId] = chain
        }
        return chain
    }

    @JvmStatic
    fun getChain(traceId: String?): Chain? {
        return traceId?.let {
            currentChainMap[it]
        }
    }

    @JvmStatic
    fun addChainNode(
        traceId: String?,
        context: Context,
        map: Map<String, Any>,
        startTime: Long,
        endTime: Long,
        methodId: String,
        stepName: String?,
        stepType: String?,
        stepResult: String?,
        success: Boolean? = null
    ) {
        // A null or unknown traceId drops the node without any notice.
        getChain(traceId)?.let {
            it.add(
                context,
                map,
                startTime,
                endTime,
                methodId,
                stepName,
                stepType,
                stepResult,
                success
            )
        }
    }

    @JvmStatic
    fun closeChain(context: Context, networkManager: AcNetworkBase, traceId: String, forceUpload: Boolean) {
        // Only a chain that is still open gets queued, so closing the same id a second time does
        // nothing.
        currentChainMap.remove(traceId)?.apply {
            addChainStr(context, networkManager, this, forceUpload)
        }
    }

    @JvmStatic
    fun removeChain(traceId: String) {
        // Discards the chain without queueing or uploading it.
        currentChainMap.remove(traceId)
    }

    /**
     * add chain to chainList, then try upload to server
     */
    private fun addChainStr(context: Context, networkManager: AcNetworkBase, chain: Chain, forceUpload: Boolean) {
        if (!checkSwitchOn()) {
            return
        }

        AcThreadPoolUtils.runOnIoThread {
            initChainStrList()

            AcLogUtil.s(TAG, "add chain $chain")
            chainList.add(chain)

            // Trim after adding, so the queue holds 31 chains at most for a moment, and the oldest
            // one is then dropped.
            trimSize()

            AcLogUtil.i(TAG, "add chain, size: ${chainList.size}, forceUpload: $forceUpload")

            if (checkCondition(context, forceUpload)) {
                // On failure only the new chain is saved, because the earlier queued chains were
                // already stored when they were added.
                uploadChains(networkManager, context) {
                    // store it when upload fail
                    mTraceStorage?.saveTraceChain(chain)
                }
            } else {
                // store it when condition not fit to upload
                mTraceStorage?.saveTraceChain(chain)
            }
        }
    }

    /**
     * check upload condition
     */
    private fun checkCondition(context: Context, forceUpload: Boolean): Boolean {

        val currentTime = System.currentTimeMillis()

        // init query the fail info
        if (preFailTime == -1L) {
            // Loads the failure info lazily; with no storage the value stays -1 and the load is
            // tried again on the next call.
            mTraceStorage?.let { preFailTime = it.getTraceConfig(SP_KEY_UPLOAD_FAIL_TIME, -1L) }
            mTraceStorage?.let { curFailCount = it.getTraceConfig(SP_KEY_UPLOAD_FAIL_COUNT, 0L) }
        }

        // clear after  24 hours
        if (preFailTime > 0 && (currentTime - preFailTime) >= 24 * 60 * 60 * 1000) {
            // Resets the window 24 hours after the first failure; for example, a first failure at
            // T is cleared by any check at T+24h or later.
            mTraceStorage?.removeTraceConfig(SP_KEY_UPLOAD_FAIL_TIME)
            mTraceStorage?.removeTraceConfig(SP_KEY_UPLOAD_FAIL_COUNT)
            preFailTime = -1L
            curFailCount = 0L
        }

        // Counts of 0 through 5 still allow uploads, so it is the sixth failure that blocks them
        // until the window resets.
        if (curFailCount > MAX_FAIL_COUNT_ONE_DAY) {
            AcLogUtil.e(TAG, "failed counts bigger than MAX_FAIL_COUNT_ONE_DAY")
            return false
        }

        // check condition is force upload || more than 10 chains || 12h after last upload
        if (forceUpload
            || chainList.size > UPLOAD_SIZE
            || run {
                // On the very first run, now is recorded as the baseline, so the interval upload
                // comes 12 hours later and not at once.
                if (preUploadTime == -1L) {
                    mTraceStorage?.let { preUploadTime = it.getTraceConfig(SP_KEY_UPLOAD_TIME, -1L) }
                    // upload for the first time
                    if (preUploadTime == -1L) {
                        preUploadTime = System.currentTimeMillis()
                        mTraceStorage?.saveTraceConfig(SP_KEY_UPLOAD_TIME, preUploadTime)
                    }
                }
                currentTime - preUploadTime > REQUEST_INTERVAL
            }
        ) {
            return true
        }

        return false
    }

    private fun initChainStrList() {
        // init chain strings in sp
        if (chainList.isEmpty()) {
            val cachedValues = mTraceStorage?.getTraceChainAll()
            if (cachedValues == null) {
                return
            }
            if (cachedValues.size > 1) {
                // Sorted oldest first, so that trimSize's removeAt(0) removes the oldest chain.
                cachedValues.sortBy { it.timestamp }
            }
            chainList.addAll(cachedValues)
            AcLogUtil.i(TAG, "read all cache in sp, size ${chainList.size}")
        }
    }

    /**
     * remove the oldest data
     */
    private fun trimSize() {
        if (chainList.size > MAX_SIZE) {
            AcLogUtil.i(TAG, "trimSize from ${chainList.size} to $MAX_SIZE")
            // For example, 33 chains give 3 removals from the head, each one also deleted from
            // storage by trace id.
            val removeCount = chainList.size - MAX_SIZE
            for (i in 1..removeCount) {
                val removed = chainList.removeAt(0)
                mTraceStorage?.removeTraceChain(removed.traceId)
            }
        }
    }

    /**
     * upload [chainList] to server
     */
    private fun uploadChains(networkManager: AcNetworkBase, context: Context, failedAction: () -> Unit) {
        if (chainList.isEmpty()) {
            AcLogUtil.e(TAG, "uploadChains failed, chainStrList is empty")
            return
        }

        // One millisecond timestamp serves as the salt, the Random seed and part of the MD5 sign
        // "v1.0,package,salt".
        val salt = System.currentTimeMillis()
        val random = Random(salt).nextInt()
        val packageName = context.packageName

        val sign = AcMD5Util.md5Hex("v1.0,$packageName,$salt")

        val logUpLoadApi = try{
            // A null Retrofit or an exception aborts the upload without counting a failure or
            // running failedAction.
            networkManager.getRetrofit(null)?.create(LogUploadApi::class.java) ?: return
        } catch (e: Exception) {
            AcLogUtil.i(TAG, "create logUpLoadApi error")
            return
        }
        val chainStrList = ArrayList<String>()

        chainList.forEach {
            chainStrList.add(it.toString())
        }

        // isOpen selects the dynamic-host endpoint.
        val call = if (networkManager.isOpen()) {
            logUpLoadApi.uploadByDynamicHost(salt, random, packageName, sign, chainStrList)
        } else {
            logUpLoadApi.uploadByNoDynamicHost(salt, random, packageName, sign, chainStrList)
        }


        AcLogUtil.i(TAG, "uploadChains at $salt")

        // This is a blocking call, which is why every caller runs it on an IO thread.
        val response = networkManager.retrofitCallSync(call, null)

        if (response.isSuccess) {
            AcLogUtil.i(TAG, "uploadChains success")

            // Success restarts the 12-hour timer and empties the queue and storage, but leaves the
            // failure count and window as they are.
            preUploadTime = System.currentTimeMillis()
            mTraceStorage?.saveTraceConfig(SP_KEY_UPLOAD_TIME, preUploadTime)

            // clear cache
            chainList.clear()
            mTraceStorage?.clearTraceChain()
        } else {
            curFailCount++
            mTraceStorage?.saveTraceConfig(SP_KEY_UPLOAD_FAIL_COUNT, curFailCount)
            // The window starts at the first failure only, and later failures just raise the
            // count.
            if (preFailTime == -1L) {
                preFailTime = System.currentTimeMillis()
                mTraceStorage?.saveTraceConfig(SP_KEY_UPLOAD_FAIL_TIME, preFailTime)
            }

            AcLogUtil.e(
                TAG,
                "uploadChains error, code ${response.code}, msg ${response.msg}" +
                    " , curFailCount $curFailCount, preFailTime $preFailTime"
            )

            // Lets the caller decide what to persist after a failed upload.
            failedAction()
        }
    }

    private fun checkSwitchOn(): Boolean {
        // Tracing is on only when the region mark equals "CN".
        return "CN" == AcDeviceUtil.getRegionMark()
    }

    fun setTraceStorage(traceStorage: IAcTraceStorage){
        // Replacing the storage does not reload timestamps or counts that are already in memory.
        mTraceStorage = traceStorage
    }

}
