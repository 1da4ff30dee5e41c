package net.lorralin.tasks

import a7.a_2
import okhttp3.internal.http2.Http2Connection

class PingTask(
    name: String,
    private val connection: Http2Connection,
    private val payload1: Int,
    private val payload2: Int
) : a_2(name, true) {
    /**
     * Both payloads are passed in constructor order, with true as the third argument.
     */
    override fun f(): Long {
        connection.S(payload1, payload2, true)
        return -1L
    }
}
