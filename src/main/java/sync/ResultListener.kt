/*
 * Single-method interface, so a Kotlin lambda can supply the result.
 */
package sync

/** Produces a result when asked. */
fun interface ResultListener {
    fun compute(): Any?
}
