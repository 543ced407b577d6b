/*
 * Compares nullable values, placing null first and otherwise delegating to a's compareTo.
 */
package app.comparison

object ComparableUtils {
    @JvmStatic
    fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
        if (a === b) return 0
        if (a == null) return -1
        if (b == null) return 1
        return (a as Comparable<T>).compareTo(b)
    }
}
