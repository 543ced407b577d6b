// Stand-in for remote config's configUpdates flow listener: sends each update into the flow's channel.
package com.google.firebase.remoteconfig

import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.trySendBlocking

object `RemoteConfigKt$configUpdates$1$registration$1` {
    fun a(sink: SendChannel<ConfigUpdate>?, update: ConfigUpdate?) {
        sink!!.trySendBlocking(update!!)
    }
}
