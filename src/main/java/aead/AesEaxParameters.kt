/*
 * Value type of AES-EAX byte sizes and a variant, compared field by field.
 */
package aead

data class AesEaxParameters(val keySizeBytes: Int, val ivSizeBytes: Int, val tagSizeBytes: Int, val variant: Variant) {
    enum class Variant { TINK, CRUNCHY, NO_PREFIX }
}
