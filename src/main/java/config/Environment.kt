/*
 * Detects emulator builds from the prefix of the build fingerprint.
 */
package config

import android.os.Build

object Environment {
    // Emulator builds are treated as test devices.
    @JvmStatic
    fun isTestEnvironment() = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
}
