/*
 * Plain holder for app id, device id, package name, package signature and environment parameter
 * strings.
 */
package com.platform.usercenter.account.ams.apis.beans

import androidx.annotation.Keep

@Keep
data class AcEnvInfoPkg(
        val appId:String,
        val deviceId:String,
        val pkgName:String,
        val pkgNameSign:String,
        val envParam:String,
)
