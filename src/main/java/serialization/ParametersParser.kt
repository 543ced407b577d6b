/*
 * Declares the function that turns a stored serialization into a CryptoKey.
 */
package serialization

import keys.CryptoKey

interface ParametersParser {
    fun interface ParseFunction {
        fun parseParameters(serialization: ParametersSerialization): CryptoKey
    }
}
