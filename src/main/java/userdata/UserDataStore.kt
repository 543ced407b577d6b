package userdata

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicBoolean
import sdk.AppContext

// User data kept in the app's private preferences, opened on first use.
class UserDataStore {
    fun initialize() {
        sharedPreferences = AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        initialized.set(true)
    }

    companion object {
        const val PREFS = "app.userdata"
        @JvmField
        val INSTANCE = UserDataStore()
        @JvmField
        val initialized = AtomicBoolean()
        @Volatile
        @JvmStatic
        var sharedPreferences: SharedPreferences? = null
    }
}
