/*
 * A typed receiver of activity results.
 */
package result

/** Receives an activity result. */
fun interface ResultCallback<T> {
    fun onActivityResult(result: T)
}
