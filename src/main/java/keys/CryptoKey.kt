/*
 * A base class for secret keys that checks its invariants when constructed, so no instance can
 * exist with missing bytes, a wrong size or an ID requirement that disagrees with the variant.
 */
package keys

import secrets.KeyBytes
import java.security.GeneralSecurityException

/**
 * A secret key of [keySize] bytes. Keys whose variant adds no output prefix must have no ID
 * requirement; all others must have one.
 */
abstract class CryptoKey(keySize: Int, noPrefix: Boolean, keyBytes: KeyBytes?, val idRequirement: Int?) {
    val keyBytes: KeyBytes = keyBytes ?: throw GeneralSecurityException("Cannot build without key bytes")

    init {
        if (this.keyBytes.size() != keySize) throw GeneralSecurityException("Key size mismatch")
        // Example: a no-prefix variant given ID requirement 7, or a prefixed variant given null,
        // throws.
        if (noPrefix != (idRequirement == null)) {
            throw GeneralSecurityException("ID requirement does not match the variant's output prefix")
        }
    }
}
