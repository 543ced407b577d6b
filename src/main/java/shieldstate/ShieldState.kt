/*
 * Volatile flag, so a change made on any thread is visible everywhere.
 */
package shieldstate

// Whether the crash shield feature has been switched on.
object ShieldState {
    @Volatile
    @JvmStatic
    var active = false
}
