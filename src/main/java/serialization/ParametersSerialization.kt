package serialization

import com.google.crypto.tink.shaded.protobuf.ByteString
import protos.OutputPrefixType

/** A key as stored: its type URL, serialized proto, output prefix type and ID requirement. */
class ParametersSerialization(
    val typeUrl: String,
    val value: ByteString,
    val outputPrefixType: OutputPrefixType,
    val idRequirement: Int?,
)
