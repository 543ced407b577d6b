package app.platform

import android.content.Context
import android.net.Uri
import android.util.Log
import app.sdk.LoggingCategory

class SdkLog {
    companion object Helper {
        @JvmStatic
        fun log(category: LoggingCategory, tag: String, message: String) {
            Log.d(tag, "$category: $message")
        }
    }
}

object Utility {
    @JvmStatic
    fun isNullOrEmpty(s: String?): Boolean = s == null || s.isEmpty()
}

// Ids that attribute an install: the attribution id shared by the companion app's content
// provider, and the advertising id from Play services; either is null where its source is absent.
class AttributionIds(@JvmField val attributionId: String?, @JvmField val advertiserId: String?) {
    companion object Loader {
        @JvmField
        var authority = "com.facebook.katana.provider.AttributionIdProvider"

        @JvmStatic
        fun load(context: Context): AttributionIds {
            val aid = try {
                context.contentResolver.query(Uri.parse("content://$authority"), arrayOf("aid"), null, null, null)
                    ?.use { if (it.moveToFirst()) it.getString(0) else null }
            } catch (e: Exception) {
                null
            }
            return AttributionIds(aid, advertisingId(context))
        }

        private fun advertisingId(context: Context): String? = try {
            val client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val info = client.getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)
            info.javaClass.getMethod("getId").invoke(info) as String?
        } catch (e: Exception) {
            null
        }
    }
}
