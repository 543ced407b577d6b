/*
 * Wraps Tink SecretBytes so key material can only be created through copyFrom with a KeyAccess
 * token. It exposes just the size, which CryptoKey checks.
 */
package secrets

import com.google.crypto.tink.util.SecretBytes

/** Secret key material held in Tink's SecretBytes. */
class KeyBytes private constructor(private val bytes: SecretBytes) {
    fun size(): Int = bytes.size()

    companion object {
        @JvmStatic
        fun copyFrom(value: ByteArray, access: KeyAccess) = KeyBytes(SecretBytes.copyFrom(value, access.access))
    }
}
