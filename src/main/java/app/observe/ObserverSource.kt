package app.observe

import app.cameraimpl.Observable
import state.LiveState

/** Delivers updates to one observer while [active]; a removed observer hears nothing more. */
class ObserverSource(observer: Observable.Observer<Any?>) {
    @Volatile @JvmField var active = true
    private val target = ObservableValue.ValueObserver(observer)

    fun deliver(update: LiveState.Snapshot) {
        if (active) target.onChanged(update)
    }
}
