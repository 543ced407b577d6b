/*
 * A failure report stored as a JSON file in CrashFiles.directory(). save writes it and fromFile
 * reads it back. A report is sendable only with a stack and a positive time in seconds;
 * CrashFiles.upload skips any other report.
 */
package shieldreports

import java.io.File
import org.json.JSONObject

// A stored failure report: its type ("shield", "crash" or "anr"), stack trace and time in seconds.
class CrashShieldReport(
    @JvmField val type: String,
    @JvmField val stack: String?,
    @JvmField val timestamp: Long,
    @JvmField val file: File? = null,
) {
    fun isValid() = stack != null && timestamp > 0

    /**
     * JSONObject.put drops the key when the value is null, so a report without a stack has no
     * "stack" field.
     */
    override fun toString() = JSONObject().put("type", type).put("stack", stack).put("timestamp", timestamp).toString()

    // Writes the report to the reports directory; a report that cannot be written is dropped.
    fun save() {
        try {
            val dir = CrashFiles.directory() ?: return
            // nanoTime keeps the names of reports of the same type and second apart.
            File(dir, "${type}_${timestamp}_${System.nanoTime()}.json").writeText(toString())
        } catch (e: Exception) {
        }
    }

    companion object {
        // An unreadable file gives an invalid report.
        @JvmStatic
        fun fromFile(file: File): CrashShieldReport = try {
            val json = JSONObject(file.readText())
            // A missing stack reads as "", which becomes null; a missing timestamp reads as 0.
            // Either one makes the report invalid.
            CrashShieldReport(json.optString("type"), json.optString("stack").ifEmpty { null }, json.optLong("timestamp"), file)
        } catch (e: Exception) {
            CrashShieldReport("", null, 0, file)
        }
    }
}
