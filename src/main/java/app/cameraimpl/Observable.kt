/*
 * A marker interface whose nested Observer gets each value or an error.
 */
package app.cameraimpl

/** Source of values that observers hear about. */
interface Observable {
    interface Observer<T> {
        fun onNewData(value: T)

        fun onError(t: Throwable)
    }
}
