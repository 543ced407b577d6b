/*
 * Runs one action chosen by a kind code fixed at construction, using up to three untyped
 * parameters that run() casts to the types that kind expects. Kind 0 schedules an event through a
 * transport backend and reports the outcome to a callback. Kind 1 swaps a preview controller's
 * surface request. Kinds 2 to 4 forward to static helpers, and any other kind runs a request
 * processor. A parameter of the wrong type fails with ClassCastException.
 */
package dispatch

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentTransitionImpl
import app.bridge.SurfaceRequestHolder
import com.google.android.gms.tasks.TaskCompletionSource
import com.tiktok.appevents.TTAppEventLogger
import io.flutter.plugins.firebase.analytics.FlutterFirebaseAnalyticsPlugin
import org.json.JSONObject
import preview.PreviewController
import requests.RequestProcessor
import requests.RequestQueue
import app.sdk.SdkException
import surface.SurfaceSpec
import transport.RequestParams
import transport.ScheduleCallback
import transport.SchedulingConfig

public class DispatchTask : Runnable {

	@JvmField
	public val kind: Int

	@JvmField
	public val param0: Any?

	@JvmField
	public val param1: Any?

	@JvmField
	public val param2: Any?

	// Told the outcome of kind 0; only the scheduling constructor sets it.
	private var callback: ScheduleCallback? = null

	/**
	 * Scheduler, params and event go into param0, param1 and param2 in the order that the kind 0
	 * branch casts them.
	 */
	public constructor(scheduler: EventScheduler?, params: RequestParams?, callback: ScheduleCallback?, event: SchedulingConfig?) {
		kind = 0
		this.callback = callback
		param0 = scheduler
		param1 = params
		param2 = event
	}

	/**
	 * Any kind outside 0 to 4 takes the request-processor branch. Passing 0 here schedules with no
	 * callback, because callback stays null.
	 */
	public constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
		this.kind = kind
		param0 = first
		param1 = second
		param2 = third
	}

	public override fun run() {
		when (kind) {
			0 -> {
				// These casts come before the try, so a wrong-typed parameter throws out of run()
				// instead of reaching the callback.
				val params = param1 as RequestParams
				val backendName = params.backendName
				val event = param2 as SchedulingConfig
				val scheduler = param0 as EventScheduler
				val logger = EventScheduler.LOGGER
				// Any Exception from lookup, prepare or scheduling is logged and handed to the
				// callback, not rethrown, so the event is dropped.
				try {
					val backend = scheduler.registry.get(backendName)
					// An unregistered backend produces a warning and an error for the callback;
					// nothing is scheduled.
					if (backend == null) {
						val message = "Transport backend '$backendName' is not registered"
						logger.warning(message)
						// handed to the callback, not thrown
						callback?.onSchedule(IllegalArgumentException(message))
					} else {
						val prepared = backend.prepare(event)
						// onSchedule(null) runs only after prepare and runCritical return, so a
						// throw from either goes to the catch instead.
						scheduler.guard.runCritical(ScheduleTask(scheduler, params, prepared))
						callback?.onSchedule(null)
					}
				} catch (e: Exception) {
					logger.warning("Error scheduling event " + e.message)
					callback?.onSchedule(e)
				}
			}
			1 -> {
				val controller = param0 as PreviewController
				val current = controller.request
				// A pending request is cancelled before it is replaced; a finished request, or
				// none at all, is left alone.
				if (current != null && !current.isDone()) {
					current.cancel()
				}
				val newRequest = param1 as SurfaceRequestHolder
				val newSpec = param2 as SurfaceSpec
				controller.request = newRequest
				controller.spec = newSpec
				controller.attach(newRequest, newSpec)
			}
			2 -> {
				FragmentTransitionImpl.getBoundsOnScreen(param1 as View, param2 as Rect)
			}
			3 -> {
				TTAppEventLogger.g(param0 as String, param1 as JSONObject, param2 as JSONObject)
			}
			4 -> {
				FlutterFirebaseAnalyticsPlugin.k(param0 as FlutterFirebaseAnalyticsPlugin, param1 as Map<*, *>, param2 as TaskCompletionSource<*>)
			}
			else -> {
				val processor = param0 as RequestProcessor
				val request = param1 as RequestQueue.Request
				val values = param2 as Bundle
				// On success finish gets the values and a null error. On SdkException it gets null
				// values and the exception. Any other exception from execute propagates, and
				// finish is not called.
				try {
					processor.execute(request, values)
					processor.finish(request, values, null)
				} catch (e: SdkException) {
					processor.finish(request, null, e)
				}
			}
		}
	}

}
