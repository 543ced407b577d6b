// Stand-in for androidx ExifInterface, backed by the framework's ExifInterface.
package M0;

import android.location.Location;
import android.media.ExifInterface;
import java.io.IOException;

public final class a_2 {
    private final ExifInterface exif;

    public a_2(String path) throws IOException {
        exif = new ExifInterface(path);
    }

    /** Writes the attributes back to the file. */
    public void D() throws IOException {
        exif.saveAttributes();
    }

    /** Sets the GPS tags from the location; null leaves them unchanged. */
    public void I(Location location) {
        if (location == null) {
            return;
        }
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(lat));
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(lon));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon < 0 ? "W" : "E");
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
