/*
 * Runs one startup action picked by kind: reading a receiver's static field, starting the
 * thumbnail extractor, or collecting device info through the ActivityManager. The two guarded
 * actions are skipped while ErrorReporter blocks their class.
 */
package startup

import android.app.ActivityManager
import android.content.Context
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver
import device.DeviceInfoCollector
import errors.ErrorReporter
import media.BitmapThumbnailExtractor
import sdk.AppContext

public class StartupTask : Runnable {

	@JvmField
	public val kind: Int

	public constructor(kind: Int) {
		this.kind = kind
	}

	public override fun run() {
		when (kind) {
			0 -> {
				// only reads the receiver's static field
				AlarmManagerSchedulerBroadcastReceiver.a
			}
			1 -> {
				// Any Throwable from start() is reported against the extractor class, not thrown.
				if (!ErrorReporter.isBlocked(BitmapThumbnailExtractor::class.java)) {
					try {
						BitmapThumbnailExtractor.start()
					} catch (e: Throwable) {
						ErrorReporter.report(e, BitmapThumbnailExtractor::class.java)
					}
				}
			}
			else -> {
				// Every kind other than 0 or 1 lands here.
				if (!ErrorReporter.isBlocked(DeviceInfoCollector::class.java)) {
					// Exceptions, including a failed ActivityManager cast, are dropped silently.
					// Only other Throwables, such as Errors, are reported.
					try {
						val activityManager = AppContext.get().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
						DeviceInfoCollector.collect(activityManager)
					} catch (e: Exception) {
					} catch (e: Throwable) {
						ErrorReporter.report(e, DeviceInfoCollector::class.java)
					}
				}
			}
		}
	}

}
