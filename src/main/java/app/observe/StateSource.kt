package app.observe

import app.cameraimpl.Observable

/** A source of state changes. */
interface StateSource {
    interface StateListener : Observable.Observer<Any?>
}
