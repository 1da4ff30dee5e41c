/*
 * Logs at info level, under tag PhoneMsgUtil, the SIM operator string captured at construction.
 */
package com.oplus.nearx.track.internal.utils

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class PhoneMsgUtilGetOperatorIdBySim1(
        private val simOperator: String
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        TrackLog.i("PhoneMsgUtil", "getOperatorIdBySim operator=" + simOperator)
    }
}
