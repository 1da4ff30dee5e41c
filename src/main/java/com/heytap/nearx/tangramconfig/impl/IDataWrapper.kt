/*
 * Shapes the raw entity list of a query into the caller's return type, falling back to the query's
 * default value when nothing was found.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.bean.EntityQueryParams

interface IDataWrapper {
    companion object {
        internal val Default = object : IDataWrapper {

            private fun value(o: Any?): List<*>? {
                return when (o) {
                    null -> null
                    is List<*> -> o
                    else -> listOf(o)
                }

            }

            // Null or empty results are replaced by the default value, wrapped as a one-item list
            // unless it is already a list. A List result type gets the whole list; any other type
            // gets its first item or null. Example: no results, defaultValue "x" and a non-list
            // type return "x". The casts are unchecked.
            override fun <ResultT, ReturnT> wrap(
                queryParams: EntityQueryParams,
                results: List<ResultT>?
            ): ReturnT {
                // 空值
                val listValue = if (results.isNullOrEmpty()) {
                    value(queryParams.defaultValue)
                } else results

                return if (List::class.java == queryParams.resultType()) {
                    listValue as ReturnT
                } else {
                    (if (listValue.isNullOrEmpty()) {
                        null
                    } else {
                        listValue[0]
                    }) as ReturnT

                }
            }
        }
    }

    fun <ResultT, ReturnT> wrap(queryParams: EntityQueryParams, results: List<ResultT>?): ReturnT
}
