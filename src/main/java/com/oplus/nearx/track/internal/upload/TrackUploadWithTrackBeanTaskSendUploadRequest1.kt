/*
 * Callback taking a Long and an Int that stores the Long into the shared postTime holder and
 * ignores the Int.
 */
package com.oplus.nearx.track.internal.upload

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class TrackUploadWithTrackBeanTaskSendUploadRequest1(
        private val postTime: Ref.LongRef
) : Lambda<Unit>(2), Function2<Long, Int, Unit> {
    override fun invoke(p1: Long, p2: Int) {
        postTime.element = p1
    }
}
