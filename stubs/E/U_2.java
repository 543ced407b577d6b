// Stand-in for CameraX's ImageCapture types: the saved-image callback, output options and results.
package E;

import android.location.Location;
import android.net.Uri;

public final class U_2 {
    public interface f_2 {
        void a(V_2 exception);

        void b(h_2 outputFileResults);
    }

    /** Output options; b holds the metadata written with the image. */
    public static final class g_2 {
        public final d_2 b = new d_2();
    }

    public static final class d_2 {
        public Location b;
    }

    /** Where the image was saved. */
    public static final class h_2 {
        public final Uri a;

        public h_2(Uri a) {
            this.a = a;
        }
    }
}
