/*
 * Logs at info level, under tag PhoneMsgUtil, the operator string captured at construction.
 */
package com.oplus.nearx.track.internal.utils

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class PhoneMsgUtilGetOperatorId1(
        private val operator: String
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        TrackLog.i("PhoneMsgUtil", "getOperatorId operator=" + operator)
    }
}
