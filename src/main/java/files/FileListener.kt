/*
 * Single-method callback told when a file is ready.
 */
package files

import java.io.File

fun interface FileListener {
    fun onFileReady(file: File)
}
