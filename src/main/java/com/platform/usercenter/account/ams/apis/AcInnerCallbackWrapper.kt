/*
 * Data holder pairing a trace id string with an AcCallback of Any.
 */
package com.platform.usercenter.account.ams.apis

data class AcInnerCallbackWrapper(
    val traceId:String,
    val callback:AcCallback<Any>
)
