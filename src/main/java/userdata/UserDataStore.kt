/*
 * Opens the preferences file when initialize runs and then raises a flag that readers can check.
 */
package userdata

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicBoolean
import sdk.AppContext

// User data kept in the app's private preferences, opened on first use. Also imported as ParamsStore.
class UserDataStore {
    companion object {
        @JvmField
        val INSTANCE = this
        @JvmField
        val initialized = AtomicBoolean()
        @Volatile
        @JvmStatic
        var sharedPreferences: SharedPreferences? = null

        @JvmStatic
        fun initialize() {
            sharedPreferences = AppContext.get().getSharedPreferences("app.userdata", Context.MODE_PRIVATE)
            // Set after the preferences are stored, so any caller that sees true also finds
            // sharedPreferences non-null.
            initialized.set(true)
        }
    }
}
