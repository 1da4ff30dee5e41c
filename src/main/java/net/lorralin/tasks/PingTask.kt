package net.lorralin.tasks

import okhttp3.internal.concurrent.Task
import okhttp3.internal.http2.Http2Connection

class PingTask(
    name: String,
    private val connection: Http2Connection,
    private val payload1: Int,
    private val payload2: Int
) : Task(name, true) {
    /**
     * Sends a ping reply with both payloads in constructor order.
     */
    override fun runOnce(): Long {
        connection.writePing(true, payload1, payload2)
        return -1L
    }
}
