/*
 * Orders values descending by swapping the operands; reversed() returns NaturalOrderComparator, so
 * the two objects pair up.
 */
package app.sort

internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
