package com.platform.usercenter.account.ams.apis.beans

import androidx.annotation.Keep

/**
 * description：账号信息
 */
@Keep
data class AcAccountToken(
    val accessToken:String,
    val deviceId:String,
    val ssoid:String,
    val brand:String?,
    val country:String?,
    val idc:String?,
)
