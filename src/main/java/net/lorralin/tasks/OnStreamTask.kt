/*
 * Runs once as a task: calls w().a with the connection and the reference's current element, then
 * returns -1L.
 */
package net.lorralin.tasks

import a7.a_2
import net.lorralin.tasks.i_2
import kotlin.jvm.internal.Ref
import okhttp3.internal.http2.Http2Connection

/**
 * Hands the referenced value to the connection's listener.
 */
class OnStreamTask(
    name: String,
    private val connection: Http2Connection,
    private val streamRef: Ref.ObjectRef<i_2>
) : a_2(name, true) {
    override fun f(): Long {
        connection.w().a(connection, streamRef.element)
        return -1L
    }
}
