/*
 * Adds a suppressed exception in one of two ways, depending on the Android SDK level read once by
 * reflection: the reflective parent path below 19, and a direct addSuppressed call otherwise.
 */
package suppression.compat

import suppression.ThrowableSuppressor

public open class LegacyThrowableSuppressor : ThrowableSuppressor {

	public constructor() : super()

	public constructor(ignored: Int) : super()

	public object SdkVersionCache {
		// null when not running on Android or when the value is not positive
		@JvmField
		public val sdkInt: Int?

		init {
			val version: Int? = try {
				// A non-Int value becomes null through as?, and any reflection failure is caught
				// and also gives null.
				Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
			} catch (e: Throwable) {
				null
			}
			sdkInt = if (version != null && version > 0) version else null
		}
	}

	public final override fun suppress(cause: Throwable, exception: Throwable) {
		val sdkInt = SdkVersionCache.sdkInt
		// For example, 18 takes the reflective path, while 19, 23 or an unknown level (null) call
		// addSuppressed directly.
		if (sdkInt != null && sdkInt < 19) {
			super.suppress(cause, exception)
		} else {
			cause.addSuppressed(exception)
		}
	}
}
