/*
 * Robolectric tests of two rule sets. One covers what ErrorReporter blocks and saves. The other
 * covers how FeatureManager turns a feature off through gatekeepers, including its parent
 * feature's gatekeeper.
 */
package analytics

import app.platform.GateKeepers
import app.sdk.SdkRuntime
import errors.ErrorReporter
import features.FeatureManager
import java.io.File
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import shieldreports.CrashFileFilter
import shieldreports.CrashFiles
import shieldreports.CrashShieldReport

@RunWith(RobolectricTestRunner::class)
class AnalyticsRestRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun guardBlocksWhatFailedAndSavesReportsOnlyWhenEnabled() {
        SdkRuntime.initialize(app, "9")
        val key = Any()
        assertFalse(ErrorReporter.isDisabled(key))
        ErrorReporter.enabled = false
        // Reporting while disabled still marks the key blocked, crashing and failed, but saves no
        // report.
        ErrorReporter.report(Error("quiet"), key)
        assertTrue(ErrorReporter.isBlocked(key) && ErrorReporter.isCrashing(key) && ErrorReporter.hasFailed(key) && ErrorReporter.isObjectCrashing(key))
        fun saved() = CrashFiles.directory()!!.listFiles(CrashFileFilter())!!.map { CrashShieldReport.fromFile(it) }
        assertTrue(saved().none { it.stack!!.contains("quiet") })
        ErrorReporter.enabled = true
        // Once enabled, handle writes a valid report file containing the error's stack.
        ErrorReporter.handle(Error("loud"), String::class.java)
        assertTrue(saved().any { it.isValid() && it.stack!!.contains("loud") })
        // Malformed JSON gives an invalid report instead of throwing.
        assertFalse(CrashShieldReport.fromFile(File(CrashFiles.directory(), "shield_bad.json").apply { writeText("{") }).isValid())
    }

    @Test
    fun featureIsOffWhenItsOrItsParentsGateKeeperIs() {
        SdkRuntime.initialize(app, "77")
        assertTrue(FeatureManager.isEnabled(FeatureManager.Feature.CrashReport))
        // Turns feature_Core off in the cached gatekeepers for app 77, and CrashReport then reads
        // as off through its parent Core.
        val gks = """{"data":[{"gatekeepers":[{"key":"feature_Core","value":false}]}]}"""
        app.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", 0).edit()
            .putString("com.facebook.internal.APP_GATEKEEPERS.77", gks).commit()
        FeatureManager.instance.ensureInitialized()
        assertFalse(FeatureManager.isEnabled(FeatureManager.Feature.CrashReport))
        // Reparsing with AnrReport off in Core's place clears Core's value, so CrashReport is on
        // again while AnrReport is off.
        GateKeepers.parseGateKeepers("77", JSONObject(gks.replace("Core", "AnrReport")))
        assertTrue(FeatureManager.isEnabled(FeatureManager.Feature.CrashReport))
        assertFalse(FeatureManager.Feature.AnrReport.isEnabled())
    }
}
