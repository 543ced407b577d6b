/*
 * A Runnable that stores the relaunched activity's token in its LifecycleCheckCallbacks.
 */
package recreation

// Records the token of the activity being relaunched on its lifecycle check.
class RecordCheckTask(private val callbacks: ActivityRecreator.LifecycleCheckCallbacks, private val token: Any) : Runnable {
    override fun run() {
        callbacks.token = token
    }
}
