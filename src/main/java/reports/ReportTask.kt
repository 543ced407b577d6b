/*
 * The first setEnabled(true) on any instance uploads the stored "anr" reports. It then schedules
 * an ActivityTask wrapping a new Monitor, starting at once and rerunning 500 ms after each run
 * ends.
 */
package reports

import features.FeatureManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import monitor.Monitor
import shieldreports.CrashFiles
import tasks.ActivityTask
import events.EventQueue

// Report feature switched by FeatureManager; kind 8 is the ANR report: when enabled, stored ANR
// reports are sent and the process is checked for ANRs every half second.
class ReportTask(@JvmField val kind: Int) : FeatureManager.FeatureListener {
    override fun setEnabled(enabled: Boolean) {
        if (enabled && started.compareAndSet(false, true)) {
            CrashFiles.upload("anr")
            EventQueue.scheduler.scheduleWithFixedDelay(ActivityTask(Monitor(), 4), 0, 500, TimeUnit.MILLISECONDS)
        }
    }

    companion object {
        /**
         * This is shared by every instance, so only one compareAndSet caller per process starts
         * the work; false and later calls change nothing.
         */
        private val started = AtomicBoolean()
    }
}
