/*
 * Holds one global debug switch, off by default and settable at runtime.
 */
package debug

/** Debug switches; stack traces of failed image saves are printed only when [enabled]. */
object DebugFlags {
    @JvmField
    var enabled = false
}
