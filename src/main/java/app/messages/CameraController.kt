/*
 * Holds what a picture capture reads: the activity, a location client, the location-tag flag, an
 * optional colour matrix and a cancellation token source.
 */
package app.messages

import android.app.Activity
import android.location.Location
import com.google.android.gms.common.api.internal.TaskApiCall
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task

/** The app's camera controller: what its picture capture callback reads. */
class CameraController(var activity: Activity?, val fusedLocationClient: LocationClient) {
    val config = Config()
    // 4x5 colour matrix for saved pictures; null or the identity leaves them as taken.
    var colorMatrix: List<Double>? = null
    /**
     * Identity 4x5 matrix: with rows of five, indexes 0, 6, 12 and 18 are 1.0, so each channel
     * maps to itself with no offset.
     */
    val defaultColorMatrix = List(20) { if (it % 6 == 0) 1.0 else 0.0 }
    val cancellationTokenSource = CancellationTokenSource()

    class Config(var tagLocation: Boolean = false)

    /** Play services location client; runs [call] and gives its location. */
    fun interface LocationClient {
        fun c(mode: Int, call: TaskApiCall<Any, Location>): Task<Location>
    }
}
