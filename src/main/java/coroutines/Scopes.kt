/*
 * Creates a coroutine scope from a given coroutine context.
 */
package coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

object Scopes {
    fun of(context: CoroutineContext) = CoroutineScope(context)
}
