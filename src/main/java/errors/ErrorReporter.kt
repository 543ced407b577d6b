/*
 * Remembers reported objects in a weak set, so an entry goes away once its object is otherwise
 * unreachable, and answers every check from that set. The five check names share one lookup and
 * the three report names share one report, so any of them can be used interchangeably.
 */
package errors

import shieldreports.CrashShieldReport
import java.util.Collections
import java.util.WeakHashMap

// Guard against failing classes and objects: once one is reported, every check answers true for it.
// The other guard names (FailureGuard, CrashShield) import this one.
object ErrorReporter {
    private val failed: MutableSet<Any> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    // When on, each report is also saved as a crash-shield report file for later upload.
    @Volatile
    @JvmStatic
    var enabled = false

    @JvmStatic
    fun isDisabled(o: Any): Boolean = failed.contains(o)

    @JvmStatic
    fun isBlocked(o: Any) = isDisabled(o)

    @JvmStatic
    fun isCrashing(o: Any) = isDisabled(o)

    @JvmStatic
    fun hasFailed(o: Any) = isDisabled(o)

    @JvmStatic
    fun isObjectCrashing(o: Any) = isDisabled(o)

    @JvmStatic
    fun report(e: Throwable, o: Any) {
        // The object is marked before any file is saved, so checks answer true for it even if
        // saving throws.
        failed.add(o)
        if (enabled) CrashShieldReport("shield", e.stackTraceToString(), System.currentTimeMillis() / 1000).save()
    }

    @JvmStatic
    fun handle(e: Throwable, o: Any) = report(e, o)

    @JvmStatic
    fun handleThrowable(e: Throwable, o: Any) = report(e, o)
}
