package app.observe

import app.cameraimpl.Observable
import shared.ObserverMap
import state.LiveState

/** Observable backed by a [LiveState]; each observer is wrapped in a [ValueObserver]. */
class ObservableValue {
    @JvmField val liveData = LiveState()

    /** Passes a snapshot's error to onError, else its value to onNewData. */
    class ValueObserver(private val observer: Observable.Observer<Any?>) : ObserverMap.Observer {
        override fun onChanged(snapshot: LiveState.Snapshot) {
            val error = snapshot.error
            if (error != null) observer.onError(error) else observer.onNewData(snapshot.value)
        }
    }
}
