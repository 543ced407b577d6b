/*
 * A plain holder of three nullable fields, each null until assigned.
 */
package ads

import java.io.File

/** An ad waiting for its media file; [callback] runs once the file is ready. */
class AdSlave {
    var callback: Runnable? = null
    var listener: AdSlaveListener? = null
    var file: File? = null
}
