/*
 * Routes tagged log messages to a sink set by setLogImpl or, when none is set, to
 * android.util.Log. Each tag reads AC_SDK_<module>_<name>, and init can replace the module. Most
 * levels print only while debugSwitch is true. i_ignore always prints, and s prints only when
 * AccountUrlProvider reports debug.
 */
package com.platform.usercenter.common.util

import android.util.Log
import androidx.annotation.Keep
import com.platform.usercenter.ac.env.AccountUrlProvider

@Keep
object AcLogUtil {

    private const val PREFIX = "AC_SDK"
    private const val PERSIST_SYS_ASSERT_PANIC: String = "persist.sys.assert.panic"
    private const val PERSIST_SYS_ASSERT_ENABLE: String = "persist.sys.assert.enable"

    /**
     * Defaults to AMS until init replaces it, and tags read the current value at each call.
     */
    private var module: String = "AMS"

    private var debugSwitchFlag = false

    /**
     * While this is null, every logging method falls back to android.util.Log.
     */
    private var logImpl: IAcLogImpl? = null

    /**
     * Recomputed on each read with short-circuiting, so the system properties are queried only
     * when neither the provider check nor the switchDebug flag is on.
     */
    @JvmStatic
    val debugSwitch: Boolean
        get() = AccountUrlProvider.isDebug() || debugSwitchFlag || isOpenSysLog()

    /**
     * Example: module AMS and name Login give AC_SDK_AMS_Login.
     */
    private fun getTag(name: String): String {
        return StringBuilder().append(PREFIX).append("_").append(module).append("_")
            .append(name).toString()
    }

    @JvmStatic
    fun switchDebug(on: Boolean) {
        debugSwitchFlag = on
    }

    @JvmStatic
    fun setLogImpl(logImpl: IAcLogImpl) {
        this.logImpl = logImpl
    }

    /**
     * 使用info记录，不受调试开关控制
     */
    @JvmStatic
    fun i_ignore(tag: String, msg: String) {
        if (logImpl != null) {
            logImpl?.i(getTag(tag), msg)
        } else {
            Log.i(getTag(tag), msg)
        }
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        if (debugSwitch) {
            if (logImpl != null) {
                logImpl?.i(getTag(tag), msg)
            } else {
                Log.i(getTag(tag), msg)
            }
        }
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        if (debugSwitch) {
            if (logImpl != null) {
                logImpl?.d(getTag(tag), msg)
            } else {
                Log.d(getTag(tag), msg)
            }
        }
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        if (debugSwitch) {
            if (logImpl != null) {
                logImpl?.w(getTag(tag), msg)
            } else {
                Log.w(getTag(tag), msg)
            }
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (debugSwitch) {
            if (logImpl != null) {
                logImpl?.e(getTag(tag), msg)
            } else {
                Log.e(getTag(tag), msg)
            }
        }
    }

    @JvmStatic
    fun e(tag: String, msg: String, t: Throwable) {
        if (debugSwitch) {
            if (logImpl != null) {
                // The stack trace is folded into the message after a newline, since the sink call
                // takes only a tag and a message.
                logImpl?.e(getTag(tag), "$msg\n${Log.getStackTraceString(t)}")
            } else {
                Log.e(getTag(tag), "$msg\n${Log.getStackTraceString(t)}")
            }
        }
    }

    @JvmStatic
    fun init(module: String) {
        this.module = module
    }

    @JvmStatic
    fun s(tag: String, msg: String) {
        if (AccountUrlProvider.isDebug()) {
            if (logImpl != null) {
                logImpl?.i(getTag(tag), msg)
            } else {
                Log.i(getTag(tag), msg)
            }
        }
    }

    private fun isOpenSysLog(): Boolean {
        val panic: String =
            AcSystemPropertyUtils.get(PERSIST_SYS_ASSERT_PANIC, "false")
        val enable: String =
            AcSystemPropertyUtils.get(PERSIST_SYS_ASSERT_ENABLE, "false")
        // Either property equal to true, in any letter case, turns logging on, and absent
        // properties fall back to false.
        return "true".equals(panic, ignoreCase = true) || "true".equals(enable, ignoreCase = true)
    }

}
