/*
 * Looks up ActivityThread and its stop and relaunch methods once, when the object is first used,
 * so relaunch code can call them reflectively. Methods are matched only by name and parameter
 * count, which is how the two stop variants are told apart. A missing class or method leaves that
 * handle null.
 */
package recreation

import android.app.Activity
import android.os.Handler
import android.os.Looper
import appevents.ActivityCallbacks
import java.lang.reflect.Field
import java.lang.reflect.Method

// Reflective handles on the framework's activity thread, used to relaunch an activity on API < 28.
// A handle that cannot be found is null (or throws on use, for the fields).
object ActivityRecreator {
    @JvmField
    val activityThreadClass: Class<*>? = try { Class.forName("android.app.ActivityThread") } catch (e: Throwable) { null }
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    val performStopMethod: Method? = method("performStopActivity", 3)
    @JvmField
    val performStopLegacyMethod: Method? = method("performStopActivity", 2)
    @JvmField
    val relaunchMethod: Method? = method("requestRelaunchActivity", 9)
    /**
     * getDeclaredField throws on first access if the field is absent. Kotlin's lazy retries a
     * failed initializer on the next access instead of caching the failure.
     */
    val tokenField: Field by lazy { field("mToken") }
    val mainThreadField: Field by lazy { field("mMainThread") }

    /**
     * Takes the first declared method with this name and parameter count, and turns off access
     * checks so it can be invoked.
     */
    private fun method(name: String, params: Int) =
        activityThreadClass?.declaredMethods?.firstOrNull { it.name == name && it.parameterTypes.size == params }?.apply { isAccessible = true }

    private fun field(name: String) = Activity::class.java.getDeclaredField(name).apply { isAccessible = true }

    // Lifecycle callbacks registered while an activity is relaunched; RecordCheckTask gives them its token.
    class LifecycleCheckCallbacks(@JvmField var activity: Activity?) : ActivityCallbacks() {
        /**
         * Starts null; RecordCheckTask fills it in.
         */
        @JvmField
        var token: Any? = null
    }
}
