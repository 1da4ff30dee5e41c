/*
 * Callable taking one argument of type P1 and returning R.
 */
package app.function

interface Function1<P1, R> : Function<R> {
    operator fun invoke(p1: P1): R
}
