/*
 * Runs each section while synchronized on the guard itself, and returns the section's result.
 */
package locking

/** Runs critical sections one at a time. */
open class LockGuard {
    fun runCritical(section: Section): Any? = synchronized(this) { section.execute() }

    fun interface Section {
        fun execute(): Any?
    }
}
