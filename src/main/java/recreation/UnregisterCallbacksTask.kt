/*
 * A Runnable that removes the given LifecycleCheckCallbacks from the application's lifecycle
 * callbacks.
 */
package recreation

import android.app.Application

class UnregisterCallbacksTask(
    private val application: Application,
    private val callbacks: ActivityRecreator.LifecycleCheckCallbacks,
) : Runnable {
    override fun run() = application.unregisterActivityLifecycleCallbacks(callbacks)
}
