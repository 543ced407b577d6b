/*
 * Wraps AES-EAX parameters as a CryptoKey, passing the parameters' key size and true only for the
 * NO_PREFIX variant.
 */
package aead

import keys.CryptoKey
import secrets.KeyBytes
import java.security.GeneralSecurityException

class AesEaxKey private constructor(val parameters: AesEaxParameters, keyBytes: KeyBytes?, idRequirement: Int?) :
    CryptoKey(parameters.keySizeBytes, parameters.variant == AesEaxParameters.Variant.NO_PREFIX, keyBytes, idRequirement) {

    class Builder {
        var parameters: AesEaxParameters? = null
        var keyBytes: KeyBytes? = null
        var idRequirement: Int? = null

        /**
         * Only missing parameters fail here; null key bytes or a null id requirement reach the
         * constructor as they are.
         */
        fun build() = AesEaxKey(parameters ?: throw GeneralSecurityException("Cannot build without parameters"), keyBytes, idRequirement)
    }
}
