/*
 * Reads an image file's EXIF orientation and turns it into clockwise degrees.
 */
package exif

import android.media.ExifInterface

/** EXIF data of the image file at a path. */
class ExifReader(path: String) {
    private val exif = ExifInterface(path)

    /** Clockwise rotation in degrees that the EXIF orientation asks for; 0 when none. */
    fun orientation() = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}
