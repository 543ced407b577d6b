/*
 * Names the default coroutine dispatcher as the one for background work.
 */
package coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

// Dispatchers used for background work.
object Dispatch {
    val background: CoroutineDispatcher get() = Dispatchers.Default
}
