/*
 * One shared Api descriptor, created when the class loads.
 */
package app.location;

import com.google.android.gms.common.api.Api;

/** Holds the location services API descriptor. */
public final class LocationApiHolder {
    public static final Api API = new Api("LocationServices.API");
}
