/*
 * Holds the activity weakly; activityRef.get() returns null once the activity is collected, so
 * callers must check it.
 */
package viewscan

import android.app.Activity
import java.lang.ref.WeakReference

// Observes one activity's views for indexing without keeping the activity alive.
class ViewObserver(activity: Activity) {
    @JvmField
    val activityRef = WeakReference(activity)
}
