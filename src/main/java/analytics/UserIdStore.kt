/*
 * A process-wide user id; volatile makes each write visible to all threads, and the lock is
 * exposed for callers to share.
 */
package analytics

import java.util.concurrent.locks.ReentrantReadWriteLock

// The app's user id; ActivityTask 1 writes it here and to the default preferences.
object UserIdStore {
    @JvmField
    val lock = ReentrantReadWriteLock()

    @Volatile
    @JvmStatic
    var userId: String? = null
}
