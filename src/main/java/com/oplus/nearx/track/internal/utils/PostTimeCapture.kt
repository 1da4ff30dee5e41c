package com.oplus.nearx.track.internal.utils

import kotlin.jvm.internal.Ref

/**
 * Time callback that stores the received time in the shared LongRef, ignoring the flag.
 */
internal class PostTimeCapture(private val postTime: Ref.LongRef) : (Long, Int) -> Unit{

    override fun invoke( time: Long,  flag: Int) {
        postTime.element = time
    }
}
