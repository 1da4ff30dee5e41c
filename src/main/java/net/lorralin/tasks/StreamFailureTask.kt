package net.lorralin.tasks

import a7.a_2
import net.lorralin.tasks.g_2
import e7.h_2
import java.io.IOException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection

/**
 * Hands the stream to the connection's listener; if the listener fails,
 * the failure is logged and the stream is closed with a protocol error.
 */
class StreamFailureTask(
    name: String,
    private val connection: Http2Connection,
    private val stream: g_2
) : a_2(name, true) {
    override fun f(): Long {
        try {
            connection.w().b(stream)
        } catch (e: IOException) {
            // Only IOException is handled here. Other exceptions from b propagate out of f.
            h_2.a()
            h_2.i(
                    4,
                    "Http2Connection.Listener failure for ${connection.u()}",
                    e
                )
            // An IOException thrown by d is ignored, so f returns -1 either way.
            try {
                stream.d(ErrorCode.PROTOCOL_ERROR, e)
            } catch (ignored: IOException) {
            }
        }
        return -1L
    }
}
