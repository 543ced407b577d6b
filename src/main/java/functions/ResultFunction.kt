/*
 * Contract for a single piece of work that takes an activity result and returns any value.
 */
package functions

import result.ResultEvent

/** Work done with an activity result. */
fun interface ResultFunction {
    fun invoke(result: ResultEvent): Any?
}
