/*
 * A FeatureManager listener that holds one kind number; disabling, or enabling any kind but 11,
 * does nothing.
 */
package app.bridge

import features.FeatureManager
import shieldreports.CrashFiles

// Feature switch by kind; kind 11 is the error report: when enabled, stored error reports are sent.
class StringUtils(@JvmField val kind: Int) : FeatureManager.FeatureListener {
    override fun setEnabled(enabled: Boolean) {
        if (enabled && kind == 11) CrashFiles.upload("error")
    }
}
