/*
 * Download result: validity flag, temporary file path and the config it updates.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.ConfigData

internal data class SourceDownRet(
    val isDataValid: Boolean = false,
    var tempConfigFile: String? = "",
    val updateConfig: ConfigData? = null
)
