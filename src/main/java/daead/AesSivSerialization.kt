/*
 * Maps serialized output prefix types to AES-SIV variants.
 */
package daead

import daead.AesSivParameters.Variant
import protos.OutputPrefixType

object AesSivSerialization {
    /** AES-SIV variant for each output prefix type a key may be serialized with. */
    @JvmField
    val VARIANTS: Map<OutputPrefixType, Variant> = mapOf(
        OutputPrefixType.TINK to Variant.TINK,
        OutputPrefixType.CRUNCHY to Variant.CRUNCHY,
        OutputPrefixType.LEGACY to Variant.CRUNCHY,
        OutputPrefixType.RAW to Variant.NO_PREFIX,
    )
}
