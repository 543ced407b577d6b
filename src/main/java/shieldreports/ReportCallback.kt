/*
 * Deletes the report's file only when the request has no error, so failed reports stay for the
 * next upload.
 */
package shieldreports

import app.sdk.ApiRequest

// Deletes a report's file once the server has taken it.
class ReportCallback(private val report: CrashShieldReport) : ApiRequest.Callback {
    override fun onCompleted(response: ApiRequest.Response) {
        if (response.error == null) report.file?.delete()
    }
}
