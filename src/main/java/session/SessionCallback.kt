/*
 * Passes "session_timeout" to SessionTracker.start; missing settings, JSON or key all give 60
 * seconds.
 */
package session

import app.platform.AppSettings
import app.platform.SettingsManager

// Starts session tracking once settings have loaded, with their "session_timeout" (seconds, 60 by default).
class SessionCallback : SettingsManager.Callback {
    override fun onLoaded(settings: AppSettings?) = SessionTracker.start(settings?.json?.optInt("session_timeout", 60) ?: 60)
}
