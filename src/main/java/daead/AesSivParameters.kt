/*
 * Value type pairing an AES-SIV key size in bytes with its output-prefix variant.
 */
package daead

data class AesSivParameters(val keySizeBytes: Int, val variant: Variant) {
    enum class Variant { TINK, CRUNCHY, NO_PREFIX }
}
