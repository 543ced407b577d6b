/*
 * A one-shot surface handoff built on a CallbackToFutureAdapter future whose completer is captured
 * into an AtomicReference. The first set or setException on that completer settles the future, and
 * later provide or cancel calls see false. Transformation info is kept separately under the
 * object's lock and is forwarded on the listener's executor.
 */
package app.bridge

import android.util.Size
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import consumers.SurfaceConsumer
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/** A request for one surface of [size]: the first surface provided wins, or none if cancelled. */
class SurfaceRequestHolder(val size: Size) {
    private val completer = AtomicReference<CallbackToFutureAdapter.Completer<Any?>>()
    private val surface = CallbackToFutureAdapter.getFuture(ReviewFlowCallback(0, this, completer))
    private var info: TransformationInfo? = null
    private var listener: Pair<Executor, TransformationListener>? = null

    fun interface TransformationListener {
        fun onTransformationInfo(info: TransformationInfo?)
    }

    /** [listener] hears on [executor] of the current transformation, if any, and of each update. */
    @Synchronized
    fun setTransformationListener(executor: Executor, listener: TransformationListener) {
        this.listener = executor to listener
        // A listener set after an update still gets the latest info at once; a later call replaces
        // the earlier listener.
        info?.let { executor.execute(ResultTaskRunnable(0, listener, it)) }
    }

    @Synchronized
    fun updateTransformationInfo(info: TransformationInfo) {
        this.info = info
        listener?.let { (executor, transformationListener) -> executor.execute(CaptureTaskRunnable(1, transformationListener, info)) }
    }

    fun isDone(): Boolean = surface.isDone

    /** No surface will be provided; false when the request was already settled. */
    fun cancel(): Boolean = completer.get().setException(IllegalStateException("Surface request will not complete."))

    /**
     * Provides [surface] for the request. If the request was already settled, [listener] is told on
     * [executor]: code 3 when another surface was provided first, 4 when none will be taken.
     */
    fun provide(surface: Surface, executor: Executor, listener: SurfaceConsumer) {
        if (completer.get().set(surface)) return
        // set returned false, so the future is already done and get does not block. A surface
        // gives success; a cancelled or failed future throws, which makes provided false.
        val provided = runCatching { this.surface.get() }.isSuccess
        executor.execute(if (provided) TaskRunnable(0, listener, surface) else Runnable { listener.accept(SurfaceEvent(4, surface)) })
    }
}
