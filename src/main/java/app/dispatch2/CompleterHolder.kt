/*
 * Holds a request's completion handler beside a registry of pending entries. The registry keeps
 * them in insertion order in a LinkedHashSet, so a duplicate entry is stored once.
 */
package app.dispatch2

import app.bridge.CompleterValue
import app.completion.CompletionEntry

// A request's single completion handler and the registry of its pending completions.
class CompleterHolder(private val registry: Registry, @JvmField var handler: Handler?) {
    fun interface Handler {
        fun complete(error: CompleterValue)
    }

    // Completions still pending, kept until released.
    class Registry {
        @JvmField val pending = LinkedHashSet<CompletionEntry>()

        /**
         * Removing null or an entry that is not present changes nothing.
         */
        fun release(entry: CompletionEntry?) {
            pending.remove(entry)
        }
    }

    fun registry() = registry

    // Drops every pending completion.
    fun reset() = registry.pending.clear()
}
