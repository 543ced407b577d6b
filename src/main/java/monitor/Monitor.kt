/*
 * Checks this process for an ANR entry in ActivityManager's error list. When one is found, it
 * saves an "anr" report with the main thread's stack and a time in seconds. The short message of
 * the last ANR seen is kept, so repeated checks during one stall save only one report.
 */
package monitor

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import sdk.AppContext
import shieldreports.CrashShieldReport

// Watches this process for an "application not responding" state and saves one ANR report per stall.
class Monitor {
    @Volatile
    private var reported: String? = null

    fun check() {
        val manager = AppContext.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // processesInErrorState is null when no process is in an error state, which counts as no
        // ANR.
        val anr = manager.processesInErrorState?.firstOrNull {
            it.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && it.pid == Process.myPid()
        }
        val key = anr?.shortMsg
        if (anr != null && key != reported) {
            val stack = Looper.getMainLooper().thread.stackTrace.joinToString("\n")
            CrashShieldReport("anr", "$key\n$stack", System.currentTimeMillis() / 1000).save()
        }
        // Cleared to null when there is no ANR, so the next stall is reported again even if its
        // message matches the previous one.
        reported = key
    }
}
