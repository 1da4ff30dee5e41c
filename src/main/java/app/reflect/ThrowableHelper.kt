/*
 * Calls Throwable.addSuppressed through reflection; the Method is found once, when
 * SuppressedMethodHolder is first touched, and reused for every later call.
 */
package app.reflect

import java.lang.reflect.Method

internal open class ThrowableHelper {
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // If no matching method was found, the call does nothing; an exception thrown by
        // addSuppressed itself arrives wrapped in InvocationTargetException.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    private object SuppressedMethodHolder {
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            // Matches only the overload whose single parameter type is exactly Throwable.
            addSuppressedMethod =
                methods.firstOrNull { method ->
                    method.name == "addSuppressed" &&
                        method.parameterTypes.singleOrNull() == Throwable::class.java
                }
            // getSuppressed is looked up as well, but the result is not kept.
            methods.firstOrNull { method -> method.name == "getSuppressed" }
        }
    }
}
