/*
 * Fetches the DbAdapter for the manager's application through getInstance on every call.
 */
package com.oplus.nearx.track.internal.common

import database.DbAdapter

/**
 *@Description 应用生命周期数据库访问
 */
internal class AppLifeManagerDbAdapter(
    private val manager: AppLifeManager
) : () -> DbAdapter? by {
    DbAdapter.getInstance(manager.application)
}
