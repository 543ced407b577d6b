/*
 * Maps each observer to its executor. Adding an observer again replaces its executor, and
 * iterating the map never throws ConcurrentModificationException.
 */
package shared

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import state.LiveState

/** Observers and the executor each one is told on. */
class ObserverMap : ConcurrentHashMap<ObserverMap.Observer, Executor>() {
    fun interface Observer {
        fun onChanged(snapshot: LiveState.Snapshot)
    }
}
