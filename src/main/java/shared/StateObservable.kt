/*
 * Publishes camera status changes through LiveState, always with a null error.
 */
package shared

import state.LiveState

/** A camera's status, observable through [state]. */
class StateObservable {
    @JvmField val state = LiveState()

    fun update(status: CameraStatus) = state.post(status, null)
}
