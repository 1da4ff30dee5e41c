/*
 * Serves balance completeness data across processes through ContentProvider.call. Each request
 * carries an appId in its extras and is dispatched by method name to that app's balance DAO, found
 * through AppRegistry. Query results return as a Bundle holding a list of JSON strings, and write
 * requests return null. The standard insert, query, update, delete and getType entry points are
 * stubs, so call is the only working path.
 */
package com.oplus.nearx.track.internal.storage.db.app.balance.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.nearx.track.internal.utils.BundleUtils
import com.oplus.nearx.track.internal.common.content.AppRegistry
import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.app.balance.entity.BalanceCompleteness
import com.oplus.nearx.track.internal.utils.NetworkChecker
import org.json.JSONObject

/**
 * 余额事件数据的内容提供者，通过 call 方法处理余额完整性数据的跨进程请求
 */
class BalanceEventProvider : BaseStorageProvider() {

    /**
     * 重写ContentProvider的call方法来处理不同类型的请求
     * @param method 方法名，标识具体的操作类型
     * @param arg 参数，未使用
     * @param extras 额外的数据，包含请求的具体内容
     * @return Bundle 返回处理结果，出错时返回null
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // Without extras there is no appId to read, so the request is rejected.
        if (extras == null) {
            return null
        }
        val appId: Long = BundleUtils.getLong(extras, "appId")
        // An appId of 0 is rejected, so 0 never reaches AppRegistry here.
        if(appId == 0L) {
            return null
        }
        // Any throwable from the registry lookup or the DAO is swallowed, and the caller just gets
        // null. An unknown method name matches no branch and also ends in null.
        try {
            // 根据不同的method调用不同的操作
            when (method) {
                "queryBalanceCompleteness" -> {
                    // 查询余额完整性
                    return queryBalanceCompleteness(appId)
                }
                "queryBalanceRCompleteness" -> {
                    // 查询余额实时完整性
                    return queryBalanceRealtimeCompleteness(appId)
                }
                "queryBalanceHashCompleteness" -> {
                    // 查询余额哈希完整性
                    return queryBalanceHashCompleteness(appId)
                }

                "removeBalance" -> {
                    // 移除余额
                    removeBalance(extras, appId)
                    // Write requests send no data back, so a null result does not mean the write
                    // failed.
                    return null
                }
                "insertBalanceCreateCount" -> {
                    // 插入余额创建计数
                    val eventTime: Long = BundleUtils.getLong(extras, "eventTime")
                    // num becomes the count to add, and uploadType becomes msgType, with 0 given
                    // as the fallback value.
                    val num: Long= BundleUtils.getLong(extras, "num")
                    val msgType: Int = BundleUtils.getInt(extras, "uploadType", 0)
                    // Named arguments map the bundle's num to createNum for the create counter.
                    AppRegistry.get(appId).dbManager.getBalanceDataDao()
                        .insertCreateCount(msgType = msgType, eventTime = eventTime, createNum = num)
                    return null
                }
                "insertBalanceUploadCount" -> {
                    // 插入余额上传计数
                    val eventTime: Long = BundleUtils.getLong(extras, "eventTime")
                    // Same fields as the create request, but num is recorded as uploadNum.
                    val num: Long = BundleUtils.getLong(extras, "num")
                    val msgType: Int= BundleUtils.getInt(extras, "uploadType", 0)
                    // The upload counter uses the same msgType and eventTime mapping as the create
                    // counter.
                    AppRegistry.get(appId).dbManager.getBalanceDataDao()
                        .insertUploadCount(msgType = msgType, eventTime = eventTime, uploadNum = num)
                    return null
                }
                "cleanOverdueBalance" -> {
                    // 清理过期余额
                    AppRegistry.get(appId).dbManager.getBalanceDataDao()
                        .cleanOverdueBalance()
                    return null
                }
            }
        } catch (ignore: Throwable) {
        }
        // Reached for unknown method names and after any swallowed exception.
        return null
    }

    /**
     * 不支持的操作：delete
     * @param uri 指定要删除数据的URI
     * @param s 存储关键字
     * @param strings 指定关键字的筛选条件
     * @return int 始终返回0
     */
    override fun delete(uri: Uri, s: String?, strings: Array<String>?): Int {
        // Callers get an empty result with no error, so a client using the standard API sees zero
        // rows changed.
        return 0
    }

    /**
     * 不支持的操作：getType
     * @param uri 指定数据的URI
     * @return String 始终返回null
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * 不支持的操作：insert
     * @param uri 指定要插入数据的URI
     * @param contentValues 要插入的数据
     * @return Uri 始终返回null
     */
    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        // Returns no row URI because insert writes nothing.
        return null
    }

    /**
     * 不支持的操作：query
     * @param uri 指定要查询数据的URI
     * @param strings 指定要查询的列
     * @param s 存储关键字
     * @param strings1 指定关键字的筛选条件
     * @param s1 查询结果的排序方式
     * @return Cursor 始终返回null
     */
    override fun query(
        uri: Uri,
        strings: Array<String>?,
        s: String?,
        strings1: Array<String>?,
        s1: String?
    ): Cursor? {
        // Returns no cursor, so clients must read results from the call Bundle.
        return null
    }

    /**
     * 不支持的操作：update
     * @param uri 指定要更新数据的URI
     * @param contentValues 要更新的数据
     * @param where 存储关键字
     * @param whereArgs 指定关键字的筛选条件
     * @return int 始终返回0
     */
    override fun update(
        uri: Uri,
        contentValues: ContentValues?,
        where: String?,
        whereArgs: Array<String>?
    ): Int {
        // Reports zero updated rows because nothing is stored through this path.
        return 0
    }

    /**
     * These helpers need no provider instance. The three query helpers build rows the same way and
     * differ only in the DAO query they run and the Bundle key they use.
     */
    companion object {
        /**
         * 查询余额完整性数据
         *
         * @param appId 应用ID
         * @return Bundle 包含查询结果的Bundle，如果查询无结果则返回null
         */
        fun queryBalanceCompleteness(appId: Long): Bundle? {
            // A null list from the DAO gives a null Bundle, while an empty list gives a Bundle
            // holding an empty string list.
            val data: List<BalanceCompleteness>? =
                AppRegistry.get(appId).dbManager.getBalanceDataDao()
                    .queryCompleteness()
            if (data == null) {
                return null
            }
            val res = ArrayList<String>()
            for (item in data) {
                // Each row becomes one JSON object string. For example, a row with _id 3 and
                // createNum 10 yields a string containing "_id":3 and "createNum":10, along with
                // eventTime, uploadNum and sequenceId.
                val json = JSONObject()
                json.put("_id", item._id)
                json.put("eventTime", item.eventTime)
                json.put("createNum", item.createNum)
                json.put("uploadNum", item.uploadNum)
                json.put("sequenceId", item.sequenceId)
                res.add(json.toString())
            }
            val bundle = Bundle()
            // The caller reads the rows back under this key.
            bundle.putStringArrayList("queryBalanceCompletenessData", res)
            return bundle
        }

        /**
         * 查询余额实时完整性数据
         *
         * @param appId 应用ID
         * @return Bundle 包含查询结果的Bundle，如果查询无结果则返回null
         */
        fun queryBalanceRealtimeCompleteness(appId: Long): Bundle? {
            // Null and empty results are handled the same way as in the plain completeness query.
            val data = AppRegistry.get(appId).dbManager.getBalanceDataDao()
                .queryRealtimeCompleteness()
            if (data == null) {
                return null
            }
            val res = ArrayList<String>()
            for (item in data) {
                val json = JSONObject()
                json.put("_id", item._id)
                json.put("eventTime", item.eventTime)
                json.put("createNum", item.createNum)
                json.put("uploadNum", item.uploadNum)
                json.put("sequenceId", item.sequenceId)
                res.add(json.toString())
            }
            val bundle = Bundle()
            // Realtime rows are returned under their own key, so the caller must read
            // queryBalanceRCompletenessData.
            bundle.putStringArrayList("queryBalanceRCompletenessData", res)
            return bundle
        }

        /**
         * 查询余额哈希完整性数据
         *
         * @param appId 应用ID
         * @return Bundle 包含查询结果的Bundle，如果查询无结果则返回null
         */
        fun queryBalanceHashCompleteness(appId: Long): Bundle? {
            // Null and empty results are handled the same way as in the other two queries.
            val data = AppRegistry.get(appId).dbManager.getBalanceDataDao()
                .queryHashCompleteness()
            if (data == null) {
                return null
            }
            val res = ArrayList<String>()
            for (item in data) {
                val json = JSONObject()
                json.put("_id", item._id)
                json.put("eventTime", item.eventTime)
                json.put("createNum", item.createNum)
                json.put("uploadNum", item.uploadNum)
                json.put("sequenceId", item.sequenceId)
                res.add(json.toString())
            }
            val bundle = Bundle()
            // Hash rows are returned under queryBalanceHashCompletenessData.
            bundle.putStringArrayList("queryBalanceHashCompletenessData", res)
            return bundle
        }

        /**
         * 移除余额信息
         *
         * @param bundle 应用的Bundle，包含要移除的余额信息
         * @param appId 应用ID
         */
        fun removeBalance(bundle: Bundle, appId: Long) {
            // A missing balanceList ends the request without touching the database.
            val data = BundleUtils.getIterable(bundle, "balanceList") ?: return
            val res = ArrayList<BalanceCompleteness>()
            for (item in data) {
                // Each entry is parsed from its string form. Entries that fail to parse are
                // skipped rather than stopping the batch.
                val balanceInfo = NetworkChecker.parseCompleteness(item.toString())
                if (balanceInfo == null) {
                    continue
                }
                res.add(balanceInfo)
            }
            // The DAO is still called when every entry was skipped, and then it receives an empty
            // list.
            AppRegistry.get(appId).dbManager.getBalanceDataDao().removeBalance(res)
        }
    }
}
