/*
 * Process-wide token slot. current() returns null once the expiry is no longer after now, while
 * the Long.MAX_VALUE default date keeps a token valid.
 */
package app.graph

import java.util.Date

class AccessToken(@JvmField val token: String, @JvmField val expires: Date = referenceDate) {
    companion object Factory {
        // Expiry given to tokens that never expire.
        @JvmField
        val referenceDate = Date(Long.MAX_VALUE)

        @Volatile
        @JvmField
        var active: AccessToken? = null

        // The active token, or null once it has expired.
        @JvmStatic
        fun current(): AccessToken? = active?.takeIf { it.expires.after(Date()) }
    }
}
