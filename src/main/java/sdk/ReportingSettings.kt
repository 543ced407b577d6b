/*
 * Reads the reporting switch from the app's manifest meta-data, using the initialized AppContext.
 */
package sdk

import android.content.pm.PackageManager

object ReportingSettings {
    // On unless the app's manifest sets meta-data "app.ReportingEnabled" to false.
    @JvmStatic
    fun isReportingEnabled(): Boolean {
        val context = AppContext.get()
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // metaData is null when the manifest has no meta-data, which also means reporting is on.
        return info.metaData?.getBoolean("app.ReportingEnabled", true) ?: true
    }
}
