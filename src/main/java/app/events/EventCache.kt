/*
 * Process-wide id sets and a pending list, each wrapped by Collections.synchronized*, so single
 * calls are locked but iterating over one needs its own lock held.
 */
package app.events

import java.util.Collections

// Processed events waiting to be sent, gathered per tracked id.
object EventCache {
    @JvmField
    val excludedIds: MutableSet<Int?> = Collections.synchronizedSet(HashSet())

    @JvmField
    val trackedIds: MutableSet<Int?> = Collections.synchronizedSet(HashSet())

    @Volatile
    @JvmField
    var flushCount = 0

    private val pending: MutableList<String> = Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun pending(): MutableList<String> = pending
}
