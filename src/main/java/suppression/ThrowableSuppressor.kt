/*
 * Adds one throwable as suppressed to another by calling Throwable.addSuppressed through
 * reflection, looked up once in a lazily initialized object.
 */
package suppression

import java.lang.reflect.Method

public open class ThrowableSuppressor {

	public object SuppressMethodCache {
		@JvmField
		public val addSuppressedMethod: Method?

		init {
			val methods = Throwable::class.java.methods
			addSuppressedMethod = methods.firstOrNull {
				it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
			}
		}
	}

	/**
	 * Does nothing when the lookup found no matching method.
	 */
	public open fun suppress(cause: Throwable, exception: Throwable) {
		SuppressMethodCache.addSuppressedMethod?.invoke(cause, exception)
	}
}
