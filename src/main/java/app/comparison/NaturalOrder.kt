/*
 * Singleton comparator using natural order; reversed() returns the ReverseNaturalOrder singleton
 * instead of wrapping.
 */
package app.comparison

object NaturalOrder : Comparator<Comparable<Any>> {
    override fun compare(o1: Comparable<Any>, o2: Comparable<Any>): Int {
        return o1.compareTo(o2)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseNaturalOrder
    }
}
