/*
 * Builds an AES-SIV key from parameters, key bytes and an optional id requirement; the base key
 * receives the key size and whether the variant is NO_PREFIX.
 */
package daead

import keys.CryptoKey
import secrets.KeyBytes
import java.security.GeneralSecurityException

class AesSivKey private constructor(val parameters: AesSivParameters, keyBytes: KeyBytes?, idRequirement: Int?) :
    CryptoKey(parameters.keySizeBytes, parameters.variant == AesSivParameters.Variant.NO_PREFIX, keyBytes, idRequirement) {

    class Builder {
        var parameters: AesSivParameters? = null
        var keyBytes: KeyBytes? = null
        var idRequirement: Int? = null

        /**
         * Missing parameters fail with GeneralSecurityException, while key bytes and id
         * requirement may stay null here.
         */
        fun build() = AesSivKey(parameters ?: throw GeneralSecurityException("Cannot build without parameters"), keyBytes, idRequirement)
    }
}
