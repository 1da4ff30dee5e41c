/*
 * Reads Android system properties by reflective calls to android.os.SystemProperties.get,
 * returning the empty string if the class, the method or the call fails.
 */
package app.props

import java.nio.charset.StandardCharsets

object SystemPropertyReader {
    /**
     * The middle segment is decoded from UTF-8 bytes when the object first loads.
     */
    val romPropertyName = "ro.build.version." + String(byteArrayOf(111, 112, 112, 111), StandardCharsets.UTF_8) + "rom"

    fun getSystemProperty(str: String): String {
        return try {
            val cls = Class.forName("android.os.SystemProperties")
            cls.getMethod("get", String::class.java, String::class.java).invoke(cls, str, "") as String
        } catch (e: Throwable) {
            ""
        }
    }
}
