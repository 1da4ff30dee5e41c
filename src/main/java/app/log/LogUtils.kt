package app.log

object LogUtils {
    /**
     * A format that doesn't match args never throws, since nothing is formatted.
     */
    fun log(tag: String, format: String, args: Array<out Any?>) {
        // Nothing is written; the arguments are ignored.
    }
}
