/*
 * Callbacks live in a copy-on-write list, so a loop over them tolerates concurrent adds and
 * removals.
 */
package app.callbacks

import java.util.concurrent.CopyOnWriteArrayList

/** Holds the callbacks registered with a camera host. */
class CallbackHost {
    @JvmField
    val callbacks = CopyOnWriteArrayList<HostCallback>()
}

/** A callback registered with a [CallbackHost]. */
interface HostCallback
