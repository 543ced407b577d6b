/*
 * Extends the current thread policy rather than replacing it; setThreadPolicy affects only the
 * thread that first loads ThreadGuard.
 */
package threads

import android.os.StrictMode

// The thread check: loading this class makes network use on the main thread get logged.
object ThreadGuard {
    @JvmField
    val initState: StrictMode.ThreadPolicy =
        StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy()).detectNetwork().penaltyLog().build()
            .also { StrictMode.setThreadPolicy(it) }
}
