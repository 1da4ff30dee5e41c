/*
 * Receives log messages as text and a notice when work has finished.
 */
package app.callback

interface StatusCallback {
    fun onLog(message: String)
    fun onFinished()
}
