/*
 * Callable taking no arguments and returning a value of type R.
 */
package app.function

interface NoArgFunction<R> : Function<R> {
    operator fun invoke(): R
}
