/*
 * Generic response bean with a result code, an optional message and an optional payload.
 */
package com.platform.usercenter.account.ams.apis.beans

import androidx.annotation.Keep
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.util.AcJsonUtils

@Keep
data class AcApiResponse<T>(
    /**
     * 操作结果码
     */
    val code:Int,
    /**
     * 消息
     */
    val msg:String? = null,
    /**
     * 数据
     */
    val data:T? = null) {

    /**
     * Only code decides success; msg and data are ignored.
     */
    fun isSuccess() = code == ResponseEnum.SUCCESS.code

    /**
     * Renders the whole object as JSON through AcJsonUtils.
     */
    override fun toString(): String {
        return AcJsonUtils.toJson(this)
    }

}
