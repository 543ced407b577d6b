package state

import app.bridge.ActionRunnable
import shared.ObserverMap

/** Latest value (or error); each post reaches every observer on that observer's executor. */
class LiveState {
    @JvmField val observers = ObserverMap()
    @Volatile @JvmField var snapshot: Snapshot? = null

    fun post(value: Any?, error: Throwable?) {
        val s = Snapshot(value, error)
        snapshot = s
        for (entry in observers.entries) entry.value.execute(ActionRunnable(8, entry, s))
    }

    fun removeObserver(observer: ObserverMap.Observer) {
        observers.remove(observer)
    }

    class Snapshot(@JvmField val value: Any?, @JvmField val error: Throwable?)
}
