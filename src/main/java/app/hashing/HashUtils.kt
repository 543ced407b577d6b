/*
 * Hex-encodes each digest byte as two digits, so SHA-256 yields 64 characters; %02x prints a Byte
 * unsigned, so -1 becomes ff.
 */
package app.hashing

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class HashUtils private constructor() {
    companion object {
        @JvmField
        val INSTANCE = HashUtils()

        // Lower-case hex digest, or null when the algorithm is unknown.
        @JvmStatic
        fun hash(algorithm: String, bytes: ByteArray): String? = try {
            MessageDigest.getInstance(algorithm).digest(bytes).joinToString("") { "%02x".format(it) }
        } catch (e: NoSuchAlgorithmException) {
            null
        }
    }
}
