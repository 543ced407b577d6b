/*
 * Accepts files named "<type>_...json"; "anr" accepts "anr_12_3.json" but not "anrx_12_3.json".
 */
package shieldreports

import java.io.File
import java.io.FileFilter

// Accepts stored report files of one type ("<type>_<time>_<n>.json").
class CrashFileFilter(private val type: String = "shield") : FileFilter {
    override fun accept(file: File) = file.name.startsWith(type + "_") && file.name.endsWith(".json")
}
