/*
 * Supplies a kotlin.random.Random: Random.Default when the reflectively read API level is known
 * and below 34, otherwise Sdk34Random, including when the level cannot be read.
 */
package app.random

import app.compat.Api19ThrowableHelper
import app.platform.Sdk34Random
import kotlin.random.Random

internal class RandomProvider : Api19ThrowableHelper() {
    fun createRandom(): Random {
        return when {
            SdkIntHolder.SDK_INT != null && SdkIntHolder.SDK_INT < 34 -> Random.Default
            else -> Sdk34Random()
        }
    }

    /**
     * This is a separate copy of the level lookup, run once on first access; a failure or a value
     * of zero or less gives null.
     */
    private object SdkIntHolder {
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
