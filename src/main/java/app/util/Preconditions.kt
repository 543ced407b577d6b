/*
 * Throws IllegalStateException with the given message, possibly null, whenever the checked
 * condition is false.
 */
package app.util

/** State checks that fail with IllegalStateException. */
object Preconditions {
    @JvmStatic
    fun checkState(expression: Boolean, message: String?) {
        if (!expression) throw IllegalStateException(message)
    }
}
