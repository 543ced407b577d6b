package app.channels

import com.google.firebase.remoteconfig.ConfigUpdate
import kotlinx.coroutines.channels.SendChannel

/** Channel that remote-config updates are sent into. */
typealias UpdateSink = SendChannel<ConfigUpdate>
