/*
 * Singleton comparator that swaps its arguments for descending order; reversed() returns the
 * NaturalOrder singleton.
 */
package app.comparison

object ReverseNaturalOrder : Comparator<Comparable<Any>> {
    override fun compare(o1: Comparable<Any>, o2: Comparable<Any>): Int {
        return o2.compareTo(o1)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrder
    }
}
