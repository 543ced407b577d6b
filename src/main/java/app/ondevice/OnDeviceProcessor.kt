package app.ondevice

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import app.sdk.SdkRuntime
import events.AppEvent
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONArray

// Hands app events to the on-device processing service of the companion app.
class OnDeviceProcessor private constructor() {
    enum class EventType { MOBILE_APP_INSTALL, CUSTOM_APP_EVENTS }

    // True once the service took the events; false when it is not available.
    fun sendEvents(type: EventType, applicationId: String, events: List<AppEvent>): Boolean {
        val context = SdkRuntime.getApplicationContext()
        val intent = serviceIntent(context) ?: return false
        val binders = LinkedBlockingQueue<IBinder>(1)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                binders.offer(service)
            }

            override fun onServiceDisconnected(name: ComponentName?) = Unit
        }
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) return false
        try {
            val binder = binders.poll(5, TimeUnit.SECONDS) ?: return false
            val data = Bundle()
            data.putString("event", type.name)
            data.putString("app_id", applicationId)
            data.putString("custom_events", JSONArray(events.map { it.json }).toString())
            Messenger(binder).send(Message.obtain().also { it.data = data })
            return true
        } finally {
            context.unbindService(connection)
        }
    }

    companion object {
        @JvmField
        val INSTANCE = OnDeviceProcessor()

        // Package of the app that offers the service.
        @JvmField
        var servicePackage = "com.facebook.katana"

        // The service's intent, or null when no installed app offers it.
        @JvmStatic
        fun serviceIntent(context: Context): Intent? {
            val intent = Intent("ReceiverService").setPackage(servicePackage)
            return if (context.packageManager.resolveService(intent, 0) != null) intent else null
        }
    }
}

object OnDeviceProcessing {
    @JvmStatic
    fun isSupported(): Boolean = OnDeviceProcessor.serviceIntent(SdkRuntime.getApplicationContext()) != null
}

// Failure-guard key for the on-device tracking steps.
object OnDeviceTracker
