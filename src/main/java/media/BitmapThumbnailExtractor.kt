/*
 * Holds the thumbnails cache directory, created under the app cache once start has run.
 */
package media

import java.io.File
import sdk.AppContext

// Thumbnail extraction: start prepares the cache directory the thumbnails are written to.
object BitmapThumbnailExtractor {
    @Volatile
    @JvmStatic
    var cacheDir: File? = null

    @JvmStatic
    fun start() {
        // Only the first call creates the directory; AppContext.get throws if the context was
        // never initialized.
        if (cacheDir == null) cacheDir = File(AppContext.get().cacheDir, "thumbnails").apply { mkdirs() }
    }
}
