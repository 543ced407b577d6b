/*
 * Aliases to Tink's proto classes, so the key parsers here can use short names.
 */
package protos

// Tink's key protos and output prefix type, under the names the key parsers use.
typealias AesEaxKeyProto = com.google.crypto.tink.proto.AesEaxKey
typealias AesSivKeyProto = com.google.crypto.tink.proto.AesSivKey
typealias OutputPrefixType = com.google.crypto.tink.proto.OutputPrefixType
