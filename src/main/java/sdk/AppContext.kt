/*
 * Holds the application context, the application id and the background executor for the whole
 * process. initialize must run before get or getApplicationId, which throw IllegalStateException
 * until then. The paired accessors return the same values under two names. All fields are
 * volatile, so values set on one thread are seen everywhere.
 */
package sdk

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

// The application's context, id and background executor, set once at start-up by initialize.
// Also imported as SdkContext.
object AppContext {
    @Volatile
    private var context: Context? = null
    @Volatile
    private var appId: String? = null
    @Volatile
    private var exec: Executor = Executors.newCachedThreadPool()

    @JvmStatic
    fun initialize(context: Context, applicationId: String, executor: Executor? = null) {
        // Keeps the application context, so an activity passed in is not retained; if there is
        // none, the given context is used.
        this.context = context.applicationContext ?: context
        appId = applicationId
        // A null executor keeps the current one, which starts as a cached thread pool.
        if (executor != null) exec = executor
    }

    @JvmStatic
    fun get(): Context = context ?: throw IllegalStateException("AppContext is not initialized")

    @JvmStatic
    fun getApplicationContext() = get()

    @JvmStatic
    fun getApplicationId(): String = appId ?: throw IllegalStateException("AppContext is not initialized")

    @JvmStatic
    fun applicationId() = getApplicationId()

    @JvmStatic
    fun getExecutor() = exec

    @JvmStatic
    fun executor() = exec
}
