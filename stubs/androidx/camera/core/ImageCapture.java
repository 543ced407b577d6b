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
        private final Metadata metadata = new Metadata();

        public Metadata getMetadata() {
            return metadata;
        }
    }

    public static final class Metadata {
        private Location location;

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }
    }

    /** Where the image was saved. */
    public static final class OutputFileResults {
        private final Uri savedUri;

        public OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }
}
