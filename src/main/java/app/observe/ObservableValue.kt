package app.observe

import app.cameraimpl.Observable
import app.dispatch.DispatchRunnable
import java.util.concurrent.Executor
import shared.ObserverMap
import state.LiveState

/** Observable backed by a [LiveState]; each observer is registered wrapped in a [ValueObserver]. */
class ObservableValue {
    @JvmField val liveData = LiveState()

    /** Hands each snapshot on to [observer] on [executor] (DispatchRunnable 17). */
    class ValueObserver(private val executor: Executor, private val observer: Observable.Observer<Any?>) : ObserverMap.Observer {
        override fun onChanged(snapshot: LiveState.Snapshot) = executor.execute(DispatchRunnable(17, this, snapshot))

        /** Passes a snapshot's error to onError, else its value to onNewData. */
        fun deliver(update: LiveState.Snapshot) {
            val error = update.error
            if (error != null) observer.onError(error) else observer.onNewData(update.value)
        }
    }
}
