/*
 * Wraps a future so that its single value is read through holder.
 */
package app.cameraimpl

import java.util.concurrent.Future

/** Observable of one fixed value, held as a future that may have failed. */
class ConstantObservable(future: Future<*>) : Observable {
    @JvmField val holder = Holder(future)

    /** Reading [value] rethrows the future's failure as ExecutionException. */
    class Holder(private val future: Future<*>) {
        // get blocks until the future is done and throws CancellationException if it was
        // cancelled.
        val value: Any? get() = future.get()
    }
}
