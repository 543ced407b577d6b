/*
 * Bundles several callback roles behind one class, with the constructor's kind number choosing the
 * branch where a callback has more than one. parseParameters turns a serialized key record into an
 * AES-EAX key when kind is 2 and into an AES-SIV key for every other kind. It checks type URL,
 * version, key size and prefix type before building. setEnabled runs feature checks for kind 7 and
 * starts the event tracker otherwise, while extract, get, onMessage and then each have one fixed
 * behaviour. The companion holds stateless arithmetic, string and field-descriptor helpers that
 * need no instance.
 */
package app.analytics

import aead.AesEaxKey
import aead.AesEaxParameters
import android.content.Context
import app.bridge.SelectionConfig
import app.bridge.StringUtils
import app.messages.AnalysisImage
import app.messages.FeatureHandler
import app.messages.ImageConversionApi
import app.messages.ConversionCallback as ResultCallback
import appevents.EventTracker
import com.google.android.gms.internal.play_billing.W1_2
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.encoders.FieldDescriptor
import com.google.firebase.encoders.proto.AtProtobuf
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import errors.ErrorReporter as CrashShield
import daead.AesSivKey
import daead.AesSivParameters
import daead.AesSivSerialization
import features.FeatureManager
import inject.Provider
import io.flutter.plugin.common.BasicMessageChannel
import keys.CryptoKey
import okhttp3.OkHttpClient
import options.ConfigKeys
import protos.AesEaxKeyProto
import protos.AesSivKeyProto
import protos.OutputPrefixType
import reports.ReportTask
import secrets.KeyAccess
import secrets.KeyBytes
import serialization.ParametersParser
import serialization.ParametersSerialization
import shared.CameraConfig
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException

/**
 * Multi-purpose handler; [kind] selects which behaviour the shared callbacks run.
 */
class MultiHandler(@JvmField val kind: Int) : Provider, ParametersParser.ParseFunction,
    BasicMessageChannel.MessageHandler<Any?>, FeatureManager.FeatureListener,
    LibraryVersionComponent.VersionExtractor<Any?>, SuccessContinuation<Any?, Any?> {

    /**
     * Builds a handler of kind 3, so parseParameters takes the AES-SIV branch and setEnabled takes
     * the event-tracker branch.
     */
    constructor(api: ImageConversionApi) : this(3)

    /**
     * Checks run in a fixed order: type URL (IllegalArgumentException), protobuf decode, version
     * 0, key size, then IV size or prefix variant; only a record passing all of them yields a key.
     * A decode failure is rethrown as a GeneralSecurityException carrying only a message. Key
     * bytes are copied into KeyBytes under KeyAccess.INSTANCE, and idRequirement is taken from the
     * serialization unchanged.
     */
    @Throws(GeneralSecurityException::class)
    override fun parseParameters(serialization: ParametersSerialization): CryptoKey {
        val keyAccess: KeyAccess = KeyAccess.INSTANCE
        when (kind) {
            2 -> {
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    throw IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters")
                }
                try {
                    val aesEaxKey: AesEaxKeyProto =
                        AesEaxKeyProto.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (aesEaxKey.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    // Key length is the raw key byte count; 16, 24 or 32 pass, so a 20-byte key
                    // falls through to the InvalidAlgorithmParameterException below.
                    val keySize: Int = aesEaxKey.getKeyValue().size()
                    if (keySize == 16 || keySize == 24 || keySize == 32) {
                        val ivSize: Int = aesEaxKey.getParams().getIvSize()
                        if (ivSize == 12 || ivSize == 16) {
                            val outputPrefixType: OutputPrefixType = serialization.outputPrefixType
                            // The variant is chosen by the enum's ordinal, not its number: ordinal
                            // 1 gives TINK, 2 and 4 give CRUNCHY, 3 gives NO_PREFIX, and 0 or
                            // anything higher is rejected.
                            val ordinal: Int = outputPrefixType.ordinal
                            val variant: AesEaxParameters.Variant = when (ordinal) {
                                0 -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber())
                                1 -> AesEaxParameters.Variant.TINK
                                2, 4 -> AesEaxParameters.Variant.CRUNCHY
                                3 -> AesEaxParameters.Variant.NO_PREFIX
                                else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber())
                            }
                            val keyBuilder: AesEaxKey.Builder = AesEaxKey.Builder()
                            // For example, a 32-byte key with a 12-byte IV and ordinal 3 yields
                            // AesEaxParameters(32, 12, 16, NO_PREFIX); the third argument is 16
                            // for every key.
                            keyBuilder.parameters = AesEaxParameters(keySize, ivSize, 16, variant)
                            keyBuilder.keyBytes = KeyBytes.copyFrom(aesEaxKey.getKeyValue().toByteArray(), keyAccess)
                            keyBuilder.idRequirement = serialization.idRequirement
                            return keyBuilder.build()
                        }
                        throw GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize))
                    }
                    throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize))
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesEaxcKey failed")
                }
            }
            else -> {
                if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesSivKey")) {
                    throw IllegalArgumentException("Wrong type URL in call to AesSivParameters.parseParameters")
                }
                try {
                    val aesSivKey: AesSivKeyProto =
                        AesSivKeyProto.parseFrom(serialization.value, ExtensionRegistryLite.getEmptyRegistry())
                    if (aesSivKey.getVersion() != 0) {
                        throw GeneralSecurityException("Only version 0 keys are accepted")
                    }
                    val keySize: Int = aesSivKey.getKeyValue().size()
                    // AES-SIV accepts 32, 48 or 64 bytes, so a 16-byte key is rejected here even
                    // though the EAX branch would accept it.
                    if (keySize == 32 || keySize == 48 || keySize == 64) {
                        val outputPrefixType: OutputPrefixType = serialization.outputPrefixType
                        // Unlike the EAX branch, the variant comes from the VARIANTS lookup; a
                        // prefix type missing from the map is reported by its number, and one
                        // mapped to null fails with "Variant is not set".
                        val variants = AesSivSerialization.VARIANTS
                        if (variants.containsKey(outputPrefixType)) {
                            val variant: AesSivParameters.Variant = variants.get(outputPrefixType)
                                ?: throw GeneralSecurityException("Variant is not set")
                            // For example, a 64-byte key whose prefix type maps to TINK yields
                            // AesSivParameters(64, TINK).
                            val parameters = AesSivParameters(keySize, variant)
                            val keyBuilder: AesSivKey.Builder = AesSivKey.Builder()
                            keyBuilder.parameters = parameters
                            keyBuilder.keyBytes = KeyBytes.copyFrom(aesSivKey.getKeyValue().toByteArray(), keyAccess)
                            keyBuilder.idRequirement = serialization.idRequirement
                            return keyBuilder.build()
                        }
                        throw GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber())
                    }
                    throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported", keySize))
                } catch (e: InvalidProtocolBufferException) {
                    throw GeneralSecurityException("Parsing AesSivKey failed")
                }
            }
        }
    }

    /**
     * Does nothing when enabled is false, whatever the kind. Kind 7 also requires
     * FeatureManager.isEnabled(), then registers three checks, one each for crash, error and ANR
     * report features; every other kind starts the shared EventTracker.
     */
    override fun setEnabled(enabled: Boolean) {
        when (kind) {
            7 -> {
                if (enabled && FeatureManager.isEnabled()) {
                    FeatureManager.checkFeature(
                        FeatureHandler(8),
                        FeatureManager.Feature.CrashReport)
                    FeatureManager.checkFeature(
                        StringUtils(11),
                        FeatureManager.Feature.ErrorReport)
                    FeatureManager.checkFeature(
                        ReportTask(8),
                        FeatureManager.Feature.AnrReport)
                }
            }
            else -> {
                if (enabled) {
                    // Guarded so a failing tracker is reported instead of crashing the app
                    if (!CrashShield.isObjectCrashing(EventTracker::class.java)) {
                        try {
                            // The flag is set before start(), so if start() throws, enabled stays
                            // true while the throwable goes to CrashShield with EventTracker as
                            // the owner.
                            EventTracker.enabled = true
                            EventTracker.INSTANCE.start()
                        } catch (e: Throwable) {
                            CrashShield.handleThrowable(e, EventTracker::class.java)
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts the argument to Context, so any other type throws ClassCastException before
     * FirebaseCommonRegistrar is reached.
     */
    override fun extract(obj: Any?): String {
        return FirebaseCommonRegistrar.a(obj as Context)
    }

    /**
     * Each call builds a new OkHttpClient; nothing is cached between calls.
     */
    override fun get(): Any {
        return OkHttpClient()
    }

    /**
     * The message must be a list with an AnalysisImage first and an Int or Long second; a second
     * element of any other type throws ClassCastException.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        val list = message as List<Any?>
        val analysisImage: AnalysisImage = list[0] as AnalysisImage
        val secondArg = list[1].let { if (it is Int) it.toLong() else it as Long }
        val resultCallback = ResultCallback(reply)
        val err: String = "BGRA 8888 conversion not implemented on Android"
        resultCallback.invoke(Result.failure(Exception(err)))
    }

    /**
     * Casts the previous result to a FetchResponse; any other type throws ClassCastException.
     */
    override fun then(result: Any?): Task<Any?> {
        return FirebaseRemoteConfig.g(result as ConfigFetchHandler.FetchResponse) as Task<Any?>
    }

    companion object {
        @JvmStatic
        fun readSelectionOption(config: CameraConfig): SelectionConfig.Option {
            return config.retrieveOption(ConfigKeys.SELECTION, null)
        }

        @JvmStatic
        fun encodedSizePlus(value: Int, first: Int, second: Int): Int {
            // Adds first and second to W1_2.e(value) with plain Int arithmetic, so a large sum can
            // overflow.
            return W1_2.e(value) + first + second
        }

        @JvmStatic
        fun scaleAndOffset(value: Int, numerator: Int, denominator: Int, offset: Int): Int {
            // Multiplies before the integer division, so precision is kept until the end: value
            // 10, numerator 3, denominator 4, offset 1 gives 30 / 4 = 7, plus 1 = 8. A zero
            // denominator throws ArithmeticException.
            return value * numerator / denominator + offset
        }

        @JvmStatic
        fun scaleAndOffsetAtLeast(value: Int, numerator: Int, denominator: Int, offset: Int, minimum: Int): Int {
            // Same arithmetic as scaleAndOffset, then clamped from below: with the inputs 10, 3,
            // 4, 1 and minimum 10, max(8, 10) returns 10.
            return Math.max(value * numerator / denominator + offset, minimum)
        }

        @JvmStatic
        fun protoField(tag: Int, builder: FieldDescriptor.Builder): FieldDescriptor {
            // Attaches an AtProtobuf property carrying tag to the builder and returns the built
            // descriptor, so tag 3 marks the field as protobuf field number 3.
            return builder.withProperty(AtProtobuf.builder().tag(tag).build()).build()
        }

        @JvmStatic
        fun appendLong(value: Long, prefix: String): String {
            // Prefix comes first: appendLong(42, "id=") gives "id=42".
            return StringBuilder(prefix).append(value).toString()
        }

        @JvmStatic
        fun appendInt(value: Int, prefix: String, suffix: String): StringBuilder {
            // Returns the open builder rather than a String so callers can keep appending;
            // appendInt(5, "[", "]") holds "[5]".
            return StringBuilder(prefix).append(value).append(suffix)
        }

        @JvmStatic
        fun concat(first: String, second: String): StringBuilder {
            // Starts from an empty builder, so concat("ab", "cd") holds "abcd" and callers can
            // keep appending.
            return StringBuilder().append(first).append(second)
        }
    }
}
