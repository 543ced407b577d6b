/*
 * A callback that schedules uploads per context with an attempt count, plus a session-cancel
 * action.
 */
package jobs

import transport.RequestParams

/** Schedules the job that uploads a context's events; [attempt] counts from 1. */
fun interface JobScheduling {
    fun schedule(context: RequestParams, attempt: Int)

    fun interface Action {
        fun cancelSession(): Any?
    }
}
