// Stand-in for androidx ExifInterface, backed by the framework's ExifInterface.
package androidx.exifinterface.media;

import android.location.Location;
import java.io.IOException;

public final class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(String path) throws IOException {
        exif = new android.media.ExifInterface(path);
    }

    /** Writes the attributes back to the file. */
    public void saveAttributes() throws IOException {
        exif.saveAttributes();
    }

    /** Sets the GPS tags from the location; null leaves them unchanged. */
    public void setGpsInfo(Location location) {
        if (location == null) {
            return;
        }
        // androidx also writes altitude, speed, processing method and GPS time stamps; this sets
        // only latitude and longitude.
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, dms(lat));
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, dms(lon));
        exif.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
    }

    private static String dms(double value) {
        double v = Math.abs(value);
        int deg = (int) v;
        v = (v - deg) * 60;
        int min = (int) v;
        long milliSec = Math.round((v - min) * 60000);
        return deg + "/1," + min + "/1," + milliSec + "/1000";
    }
}
