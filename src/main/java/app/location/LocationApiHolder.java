package app.location;

import com.google.android.gms.common.api.a_2;

/** Holds the location services API descriptor. */
public final class LocationApiHolder {
    public static final a_2 API = new a_2("LocationServices.API");
}
