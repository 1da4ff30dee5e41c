/*
 * Adds a suppressed exception to a cause, choosing how by the Android API level read reflectively
 * from Build.VERSION.SDK_INT.
 */
package app.compat

import app.reflect.ThrowableHelper

internal open class Api19ThrowableHelper : ThrowableHelper() {
    final override fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // Only a known level below 19 takes the reflective path in ThrowableHelper; an unknown
        // level, as when running off Android, calls addSuppressed directly.
        if (SdkIntHolder.SDK_INT != null && SdkIntHolder.SDK_INT < 19) {
            super.addSuppressedSafely(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }

    private object SdkIntHolder {
        /**
         * A missing class, a non-Int value or a level of zero or less all leave this null.
         */
        val SDK_INT: Int? =
            try {
                val buildVersion = Class.forName("android.os.Build\$VERSION")
                val sdkInt = buildVersion.getField("SDK_INT").get(null)
                sdkInt as? Int
            } catch (_: Throwable) {
                null
            }?.takeIf { it > 0 }
    }
}
