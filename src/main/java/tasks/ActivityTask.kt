/*
 * Runs one single-shot action chosen by kind on its one untyped parameter. The actions include
 * raising audio thread priority, storing an analytics user id, cancelling or stopping work,
 * scanning the text of visible views, forwarding to SDK helpers, and recreating an activity.
 * Before Android P, recreation tries a reflective relaunch first. run() casts param0 to the type
 * its kind expects, so a mismatched pair fails with ClassCastException. Any kind other than 0 to
 * 15 takes the else branch.
 */
package tasks

import analytics.UserIdStore
import android.app.Activity
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import android.preference.PreferenceManager
import androidx.appcompat.widget.Toolbar
import app.bridge.Logger as Logging
import app.bridge.SurfaceRequestHolder
import audio.AudioRecorder
import audio.AudioSource
import camera.SurfaceRegistry
import com.appsflyer.AFLogger
import com.appsflyer.internal.AFb1rSDK
import com.appsflyer.internal.AFd1kSDK
import com.appsflyer.internal.AFh1uSDK
import com.appsflyer.internal.AFj1mSDK
import com.tiktok.appevents.TTAppEventLogger
import errors.ErrorReporter
import config.AppConfig
import events.EventDispatcher
import monitor.Monitor
import privacy.SensitiveViews
import recreation.ActivityRecreator
import recreation.RecordCheckTask
import recreation.UnregisterCallbacksTask
import sdk.AppContext
import surface.DeferrableSurface
import sync.PendingJob
import ui.ViewFinder
import viewscan.ViewIndexer
import viewscan.ViewObserver
import viewscan.ViewUtils
import work.WorkTask

public class ActivityTask : Runnable {

	@JvmField
	public val kind: Int

	@JvmField
	public val param0: Any?

	public constructor(listener: EventDispatcher.ResultListener?, config: AppConfig?) {
		// The config argument is not stored; only the listener is kept, for kind 12.
		kind = 12
		param0 = listener
	}

	public constructor(target: Any?, kind: Int) {
		this.kind = kind
		param0 = target
	}

	public override fun run() {
		when (kind) {
			0 -> {
				// Raises the priority of whichever thread runs this task, then runs the wrapped
				// Runnable on that same thread.
				Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)
				(param0 as Runnable).run()
			}
			1 -> {
				val userId = param0 as String
				val lock = UserIdStore.lock
				// The write lock covers both the in-memory field update and the queued preference
				// write, so they happen under one hold.
				lock.writeLock().lock()
				try {
					UserIdStore.userId = userId
					val editor: SharedPreferences.Editor = PreferenceManager.getDefaultSharedPreferences(AppContext.get()).edit()
					editor.putString("com.facebook.appevents.AnalyticsUserIDStore.userID", UserIdStore.userId)
					editor.apply()
				} finally {
					lock.writeLock().unlock()
				}
			}
			2 -> {
				(param0 as SurfaceRequestHolder).cancel()
			}
			3 -> {
				val job = param0 as PendingJob
				// Hands the job to a background executor as a kind 3 WorkTask instead of running
				// it on the current thread.
				TaskExecutors.background().execute(WorkTask(job, 3))
			}
			4 -> {
				val target = param0 as Monitor
				// The check is skipped while ErrorReporter blocks Monitor. Any Throwable from
				// check() is reported, not thrown.
				if (!ErrorReporter.isBlocked(Monitor::class.java)) {
					try {
						target.check()
					} catch (e: Throwable) {
						ErrorReporter.report(e, Monitor::class.java)
					}
				}
			}
			5 -> {
				val source = param0 as AudioSource
				// Only STARTED stops capture, after first moving to CONFIGURED; RELEASED only
				// warns, and any other state is ignored.
				val state = source.state
				if (state != AudioSource.State.STARTED) {
					if (state == AudioSource.State.RELEASED) {
						Logging.warn("AudioSource", "AudioSource is released. Calling stop() is a no-op.")
					}
				} else {
					source.changeState(AudioSource.State.CONFIGURED)
					source.stopCapture()
				}
			}
			6 -> {
				(param0 as AudioRecorder).stop()
			}
			7 -> {
				val observer = param0 as ViewObserver
				if (!ErrorReporter.isBlocked(ViewObserver::class.java)) {
					try {
						// Exceptions inside the scan are dropped silently; only other Throwables
						// reach ErrorReporter.
						try {
							// activityRef is read twice, and the scan runs only if both the root
							// view and the activity are still non-null.
							val view = ViewFinder.getRootView(observer.activityRef.get())
							val activity = observer.activityRef.get()
							if (view != null && activity != null) {
								for (child in ViewUtils.getChildren(view)) {
									if (SensitiveViews.isSensitive(child)) {
										continue
									}
									val text = ViewUtils.getText(child)
									// Only text of 1 to 300 characters is scanned. For example, an
									// empty label or a 301-character label is skipped.
									if (text.length > 0 && text.length <= 300) {
										val localClassName = activity.localClassName
										ViewIndexer.Scanner.scan(child, view, localClassName)
									}
								}
							}
						} catch (e: Exception) {
						}
					} catch (e: Throwable) {
						ErrorReporter.report(e, ViewObserver::class.java)
					}
				}
			}
			// Kinds 8 to 11 only cast param0 and pass it to a static call.
			8 -> {
				AFLogger.c(param0 as Array<AFh1uSDK>)
			}
			9 -> {
				AFb1rSDK.a(param0 as AFd1kSDK)
			}
			10 -> {
				AFj1mSDK.c(param0 as AFj1mSDK)
			}
			11 -> {
				TTAppEventLogger.d(param0 as TTAppEventLogger)
			}
			12 -> {
				(param0 as EventDispatcher.ResultListener).onSuccess()
			}
			13 -> {
				val activity = param0 as Activity
				// A finishing activity is left alone.
				if (!activity.isFinishing) {
					val sdkInt = Build.VERSION.SDK_INT
					// From P on, recreate() is called directly; older versions try a reflective
					// path first.
					if (sdkInt >= Build.VERSION_CODES.P) {
						// static read; initializes ActivityRecreator
						ActivityRecreator.activityThreadClass
						activity.recreate()
					} else {
						// static read; initializes ActivityRecreator
						ActivityRecreator.activityThreadClass
						// On O and O_MR1 the activity is relaunched through the reflected method.
						// Other pre-P versions call recreate() between the same callback
						// registration and unregistration.
						val needsRelaunch = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1
						val relaunchMethod = ActivityRecreator.relaunchMethod
						var recreated = false
						// The reflective path needs the relaunch method when relaunching and at
						// least one of the two stop methods; otherwise the code falls straight to
						// the fallback.
						if ((!needsRelaunch || relaunchMethod != null) &&
							(ActivityRecreator.performStopLegacyMethod != null || ActivityRecreator.performStopMethod != null)) {
							try {
								val token = ActivityRecreator.tokenField.get(activity)
								// A null token or main thread leaves recreated false, so the
								// fallback recreate() runs.
								if (token != null) {
									val activityThread = ActivityRecreator.mainThreadField.get(activity)
									if (activityThread != null) {
										val application = activity.application
										// The callbacks are registered, and a RecordCheckTask with
										// the token is posted, before the relaunch. The unregister
										// task is posted in finally, so it is queued after the
										// check even if the relaunch throws.
										val callbacks = ActivityRecreator.LifecycleCheckCallbacks(activity)
										application.registerActivityLifecycleCallbacks(callbacks)
										val handler = ActivityRecreator.mainHandler
										handler.post(RecordCheckTask(callbacks, token))
										try {
											if (needsRelaunch) {
												// If this throws, recreated = true is skipped and
												// the outer catch swallows the error, so the
												// fallback recreate() still runs.
												relaunchMethod!!.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
											} else {
												activity.recreate()
											}
										} finally {
											handler.post(UnregisterCallbacksTask(application, callbacks))
										}
										recreated = true
									}
								}
							} catch (e: Throwable) {
							}
						}
						// falls back to a plain recreate when the reflective path was not taken or failed
						if (!recreated) {
							activity.recreate()
						}
					}
				}
			}
			14 -> {
				// Collapses the expanded action view only when both the presenter and its current
				// item are non-null; otherwise nothing happens.
				val presenter = (param0 as Toolbar).mExpandedMenuPresenter
				val item = presenter?.mCurrentExpandedItem
				item?.collapseActionView()
			}
			15 -> {
				// Removes this surface from the shared active-surface collection in the registry.
				SurfaceRegistry.activeSurfaces.remove(param0 as DeferrableSurface)
			}
			else -> {
				(param0 as androidx.camera.core.f_2).b()
			}
		}
	}

}
