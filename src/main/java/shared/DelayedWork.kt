/*
 * A Runnable for a start-up step. run only writes an info log naming the kind and the package, and
 * it does this for every kind.
 */
package shared

import android.content.Context
import android.util.Log

/**
 * A start-up step for [context] posted after a delay; [kind] names the step. Kind 8 is the profile
 * install, whose writer (androidx.profileinstaller) is not on the class path, so run() only logs it.
 */
class DelayedWork(@JvmField val context: Context, @JvmField val kind: Int) : Runnable {
    override fun run() {
        Log.i("DelayedWork", "Start-up step $kind due for ${context.packageName}")
    }
}
