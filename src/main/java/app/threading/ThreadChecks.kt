package app.threading

import android.os.Looper

/** Thread checks for code that must run on the main thread. */
object ThreadChecks {
    @JvmStatic
    fun checkMainThread() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not in application's main thread" }
    }
}
