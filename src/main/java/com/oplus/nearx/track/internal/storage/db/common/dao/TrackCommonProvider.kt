/*
 * Exposes the common track DAO to other processes through ContentProvider.call. A method name
 * picks a handler, which reads a JSON string or an ID from the extras Bundle, converts it with
 * AppConfigJson or JSONObject, and then writes to or reads from the DAO. The standard CRUD
 * overrides do nothing and return 0 or null. Query results come back in a new Bundle, while save
 * handlers reply null. Any Throwable raised during dispatch is caught and becomes a null reply.
 */
package com.oplus.nearx.track.internal.storage.db.common.dao

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.storage.db.StorageDatabases
import com.oplus.nearx.track.internal.storage.db.common.entity.AppIds
import com.oplus.nearx.track.internal.utils.TrackLog

import com.oplus.nearx.track.internal.utils.BundleUtils
import com.oplus.nearx.track.internal.utils.AppConfigJson

import org.json.JSONObject

class TrackCommonProvider : BaseStorageProvider() {

    /**
     * Resolved on first use, so the database is touched only when a call arrives; it reuses the
     * DAO held by StorageDatabases.commonDaoLazy.
     */
    private val commonDao: TrackCommonDao by lazy {
        StorageDatabases.commonDaoLazy.value
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    /**
     * The method string must match exactly to select a handler. Save handlers reply null, queries
     * reply with a Bundle or with null when nothing is found, and unknown names reply null.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return try {
            return when (method) {
                "saveAppConfig" -> {
                    saveAppConfig(extras)
                }
                "saveCustomHead" -> {
                    saveCustomHead(extras)
                }
                "queryAppConfig" -> {
                    queryAppConfig(extras)
                }
                "saveAppIds" -> {
                    saveAppIds(extras)
                    null
                }
                "queryAppIds" -> {
                    queryAppIds()
                }
                else -> {
                    null
                }
            }
        } catch (t: Throwable) {
            // Failures in parsing or in the DAO are swallowed here, so the caller gets null, the
            // same reply as a missing record.
            null
        }
    }

    fun queryAppConfig(bundle: Bundle?): Bundle? {
        if (bundle == null) {
            return null
        }
        val appId = BundleUtils.getLong(bundle, "appId")
        TrackLog.logger.i(TAG, "queryAppConfig: appId=$appId", null)
        // When no config is stored for this appId, the reply is null.
        val appConfig = commonDao.queryAppConfig(appId) ?: return null
        val result = AppConfigJson.toJson(appConfig).toString()
        TrackLog.logger.i(TAG, "queryAppConfig: result=$result", null)
        val reBundle = Bundle()
        reBundle.putString("appConfig", result)
        return reBundle
    }

    fun queryAppIds(): Bundle? {
        val appIds = commonDao.queryAppIds() ?: return null
        TrackLog.logger.i(TAG, "queryAppIds: result=$appIds", null)
        val reBundle = Bundle()
        // Callers read the IDs back from the key appIdsArray as a long array.
        reBundle.putLongArray("appIdsArray", appIds.toLongArray())
        return reBundle
    }

    fun saveAppIds(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        val appIdsJson = BundleUtils.getString(bundle, "appIds") ?: return
        TrackLog.logger.i(TAG, "saveAppIds: appIdsJson=$appIdsJson", null)
        // JSONObject throws on malformed text, and runCatching turns that into null, so nothing is
        // saved. Missing fields become 0 through optLong; for example, an object holding only
        // appId 7 saves _id, createTime and updateTime as 0.
        val appIdsEntity = runCatching {
            val json = JSONObject(appIdsJson)
            AppIds(
                json.optLong("_id"),
                json.optLong("appId"),
                json.optLong("createTime"),
                json.optLong("updateTime")
            )
        }.getOrNull()
        if (appIdsEntity != null) {
            commonDao.saveAppIds(appIdsEntity)
        }
    }

    /**
     * Returns Nothing? so it can serve directly as the call reply, which is always null. It parses
     * the same appConfig key as saveAppConfig but stores the result through saveCustomHead.
     */
    private fun saveCustomHead(bundle: Bundle?): Nothing? {
        if (bundle == null) {
            return null
        }
        val appConfigJson = BundleUtils.getString(bundle, "appConfig") ?: return null
        TrackLog.logger.i(TAG, "saveCustomHead: appConfigJson=$appConfigJson", null)
        val appConfig = AppConfigJson.fromJson(appConfigJson)

        if (appConfig != null) {
            commonDao.saveCustomHead(appConfig)
        }
        return null
    }

    private fun saveAppConfig(bundle: Bundle?): Nothing? {
        if (bundle == null) {
            return null
        }
        val appConfigJson = BundleUtils.getString(bundle, "appConfig") ?: return null
        TrackLog.logger.i(TAG, "saveAppConfig: appConfigJson=$appConfigJson", null)
        val appConfig = AppConfigJson.fromJson(appConfigJson) ?: return null
        commonDao.saveAppConfig(appConfig)
        return null
    }

    companion object {
        private const val TAG = "TrackCommonProvider"
    }
}
