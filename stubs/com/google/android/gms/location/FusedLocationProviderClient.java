// Stand-in for Play services' fused location client: answers a current-location call with the
// newest last known fix of an enabled provider from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import app.messages.CameraController;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FusedLocationProviderClient implements CameraController.LocationClient {
    private final LocationManager manager;

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs the location call: completes with the newest known fix, or with null when there is none. */
    @Override
    public Task<Location> c(int mode, TaskApiCall<Object, Location> call) {
        // Ignores mode and call; Play services applies the request's maximum age and cancellation
        // token and may fetch a fresh fix.
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        return Tasks.forResult(best);
    }
}
