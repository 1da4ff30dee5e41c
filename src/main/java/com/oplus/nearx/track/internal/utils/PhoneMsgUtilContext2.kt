/*
 * Supplier that returns the Context held by AppContext, reading it on every invoke.
 */
package com.oplus.nearx.track.internal.utils

import android.content.Context
import com.oplus.nearx.track.internal.common.content.AppContext
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object PhoneMsgUtilContext2 : Lambda<Context>(0), Function0<Context> {
    override fun invoke(): android.content.Context {
        return AppContext.get()
    }
}
