/*
 * Gives every lifecycle callback an empty body so a subclass, like the anonymous listener
 * EventTracker registers, can be passed to the application while overriding only what it needs.
 */
package appevents

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Activity lifecycle callbacks that ignore every event a subclass does not override.
open class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, state: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    /**
     * Unlike onActivityCreated, the Bundle here is non-null.
     */
    override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
