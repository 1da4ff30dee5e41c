/*
 * Reports, by reflection on the OplusBuild class, whether the current OS version is at least its
 * 11.3 constant.
 */
package com.oplus.nearx.track.internal.utils

/**
 * 系统版本是否不低于 11.3
 */

internal object Os113Checker : () -> Boolean {

    override fun invoke(): Boolean {
        // Any reflection or cast failure is swallowed, giving false.
        runCatching {
            val clz = Class.forName("com.oplus.os.OplusBuild")
            val osVersion11_3 = clz.getField("OplusOS_11_3").get(null) as Int
            val currentVersion = clz.getMethod("getOplusOSVERSION").invoke(null) as Int
            if (currentVersion >= osVersion11_3) {
                return true
            }
        }
        return false
    }

}
