/*
 * Tasks run later on the main thread even when submitted from it, since each is posted rather than
 * run inline.
 */
package executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object CameraExecutors {
    /** Posts each task to the main looper. */
    @JvmStatic
    fun mainThreadExecutor(): Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}
