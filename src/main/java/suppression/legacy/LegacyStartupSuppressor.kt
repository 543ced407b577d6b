package suppression.legacy

import suppression.compat.LegacyThrowableSuppressor

public open class LegacyStartupSuppressor : LegacyThrowableSuppressor {

	/**
	 * Both constructors pass an Int that the superclass constructor ignores.
	 */
	public constructor() : super(0)

	public constructor(ignored: Int) : super(0)

	/**
	 * suppress is final in the superclass and reads that class's cache, not this one.
	 */
	public object SdkVersionCache {
		// null when not running on Android or when the value is not positive
		@JvmField
		public val sdkInt: Int?

		init {
			val version: Int? = try {
				Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
			} catch (e: Throwable) {
				null
			}
			sdkInt = if (version != null && version > 0) version else null
		}
	}
}
