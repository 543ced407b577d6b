package userdata

import android.content.Context
import android.os.Bundle
import app.dispatch.TaskRunner
import events.AccessTokenAppIdPair
import events.AppEvent
import events.EventQueue
import sdk.AppContext

// Logs app events for applicationId (the app's own id when null) into the event queue.
class EventLogger(context: Context, applicationId: String?) {
    private val appId = applicationId ?: AppContext.getApplicationId()

    fun logEvent(name: String, parameters: Bundle?) =
        EventQueue.scheduler.execute(TaskRunner(4, AccessTokenAppIdPair(null, appId), AppEvent(name, parameters)))
}
