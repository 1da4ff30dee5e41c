/*
 * Returns the UserManager serial number of the calling process's user, converted to a string. It
 * returns an empty string when the service is unavailable or an exception is thrown; the exception
 * is logged.
 */
package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.os.Process
import android.os.UserManager
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PhoneMsgUtilMultiDeviceSn2 : Lambda<String>(0), Function0<String> {
    override fun invoke(): String {
        var serialNumber = ""
        try {
            // The as? cast yields null instead of throwing if the service is absent or of another
            // type, leaving the result empty.
            val userManager = AppContextProvider.get().getSystemService(Context.USER_SERVICE) as? UserManager

            if (null != userManager) {
                val userHandle = Process.myUserHandle()
                serialNumber = userManager.getSerialNumberForUser(userHandle).toString()
            }
        } catch (e: Exception) {
            TrackLog.e("PhoneMsgUtil", e.throwableToString())
        }
        return serialNumber
    }
}
