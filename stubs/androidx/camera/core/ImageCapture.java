// Stand-in for CameraX's ImageCapture types: the saved-image callback, output options and results.
package androidx.camera.core;

import android.location.Location;
import android.net.Uri;

public final class ImageCapture {
    public interface OnImageSavedCallback {
        void onError(ImageCaptureException exception);

        void onImageSaved(OutputFileResults outputFileResults);
    }

    /** Output options; the metadata is written with the image. */
    public static final class OutputFileOptions {
        public final Metadata metadata = new Metadata();
    }

    public static final class Metadata {
        /**
         * CameraX's Metadata exposes location through getLocation and setLocation, not a public
         * field.
         */
        public Location location;
    }

    /** Where the image was saved. */
    public static final class OutputFileResults {
        public final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }
    }
}
