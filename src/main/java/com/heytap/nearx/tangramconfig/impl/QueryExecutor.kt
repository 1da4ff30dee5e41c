/*
 * Runs a config query against the entity provider chosen for a config code and passes the result
 * to an IDataWrapper. The provider is created once per executor from the config's code type.
 * realQuery dispatches on the provider's concrete class. For database providers it rewrites the
 * query parameters through a converter, at most once per executor, and then converts each row.
 * newQuery chooses between this direct executor and the observable subclass.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.EntityConverter
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.QueryConverter
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.EntityQueryParams

import java.util.concurrent.atomic.AtomicBoolean

internal open class QueryExecutor<T>(
        private val cloudConfig: TangramConfigCtrl,
        val configCode: String,
) {

    /**
     * Log tag keyed by configCode, also used by the observable subclass.
     */
    val TAG = "Observable[$configCode]"

    /**
     * Set after the first query with a non-empty queryMap or queryLike has been converted; later
     * queries skip parameter conversion.
     */
    private val isQueryConverted = AtomicBoolean(false);

    companion object {
        fun <T> newQuery(cloudConfig: TangramConfigCtrl,
                         configCode: String,
                         observable: Boolean = false): QueryExecutor<T> {
            return if (observable) {
                ObservableQueryExecutor(cloudConfig, configCode)
            } else {
                QueryExecutor(cloudConfig, configCode);
            }
        }
    }

    /**
     * 初始化实体提供
     */
    @Suppress("UNCHECKED_CAST")
    private val entityProvider: EntityProvider<*> =
            cloudConfig.newEntityProvider(configCode, cloudConfig.getConfigsCodeType(configCode)) as EntityProvider<Any>

    /**
     * Rewrites the map in place, so the caller's EntityQueryParams holds the converted entries
     * afterwards. For example, if the converter turns {a=1} into {b=1}, the map ends with only
     * b=1. A null or empty map, or a converter that is not a QueryConverter, leaves the map
     * untouched.
     */
    private fun convertQueryParams(converter: Any?, queryParams: MutableMap<String, String>?) {
        if (null != queryParams && !queryParams.isEmpty() && converter is QueryConverter<*, *>) {
            val convert = converter.convertQuery(queryParams) as Map<String, String>;
            queryParams.clear();
            queryParams.putAll(convert)
        }
    }

    /**
     * 实体转换器
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> entityConverter(queryParams: EntityQueryParams,
                                    entityClass: Class<T>): EntityConverter<T, Any>? {
        // The converter is returned whether or not the parameters were converted. Conversion
        // happens only when queryMap or queryLike has entries and the flag is still clear.
        val converter: EntityConverter<T, Any> =
                cloudConfig.entityConverter(entityClass, queryParams.entityType())
        // 需要转换
        if (!queryParams.queryMap.isNullOrEmpty() || !queryParams.queryLike.isNullOrEmpty()) {
            // 只允许转换一次
            if (isQueryConverted.get()) {
                return converter
            }
            convertQueryParams(converter, queryParams.queryMap);
            convertQueryParams(converter, queryParams.queryLike);
            // 到此收集完查询条件
            isQueryConverted.set(true);
        }
        return converter
    }

    open fun <R> queryEntities(queryParams: EntityQueryParams, adapter: IDataWrapper = IDataWrapper.default): R {
        return realQuery<R>(queryParams, adapter);
    }

    fun <R> realQuery(queryParams: EntityQueryParams, adapter: IDataWrapper): R {
        try {
            // Only database results have nulls filtered out and rows converted; a row the
            // converter maps to null keeps the original entity. File providers return their list
            // as is, and any other provider type yields an empty list.
            var result: List<Any?> = when (entityProvider) {
                is EntityDBProvider -> {
                    // 获取转换器
                    val entityConverter = entityConverter(queryParams, CoreEntity::class.java);
                    entityProvider.queryEntities(queryParams)
                            .filterNotNull()
                            .map {
                                if (entityConverter != null) {
                                    entityConverter.convert(it) ?: it
                                } else {
                                    it;
                                }
                            }
                }
                is EntityPluginFileProvider -> entityProvider.queryEntities(queryParams)
                is EntityFileProvider -> entityProvider.queryEntities(queryParams)
                else -> emptyList()
            }
            cloudConfig.logger.i("Query[$configCode]", "\n$queryParams, \nEntityProvider：${entityProvider::class.java.simpleName}, \nQueryResult：$result");
            return adapter.wrap(queryParams, result);
        } catch (e: Exception) {
            // Any Exception thrown in the try, including one from the first adapter.wrap, is
            // logged. The adapter then wraps an empty list, so callers get a wrapped empty result
            // instead of the exception.
            cloudConfig.logger.e("Query[$configCode]", "query entities failed , reason is $e");
            return adapter.wrap(queryParams, emptyList<Any?>())
        }
    }
}
