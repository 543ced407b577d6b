/*
 * post wraps the value and error in one Snapshot and sends it to every observer on that observer's
 * executor, through an ActionRunnable. Observers added or removed during a post may or may not
 * receive it.
 */
package state

import app.bridge.ActionRunnable
import shared.ObserverMap

/** Each posted value (or error) reaches every observer on that observer's executor. */
class LiveState {
    @JvmField val observers = ObserverMap()

    fun post(value: Any?, error: Throwable?) {
        val s = Snapshot(value, error)
        for (entry in observers.entries) entry.value.execute(ActionRunnable(8, entry, s))
    }

    fun removeObserver(observer: ObserverMap.Observer) {
        observers.remove(observer)
    }

    class Snapshot(@JvmField val value: Any?, @JvmField val error: Throwable?)
}
