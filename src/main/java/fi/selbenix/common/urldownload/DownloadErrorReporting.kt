/*
 * Sends an error report for a download that ended with HTTP status 404 or higher, unless reporting
 * is turned off in the queue settings. The report title uses a shortened URL made of the scheme,
 * the authority and at most three path segments. The full URL goes in the parameters. If
 * shortening throws, that exception is reported instead and no status report is sent.
 */
package fi.selbenix.common.urldownload

import android.net.Uri
import fi.selbenix.common.utils.RichieErrorReporting
import java.net.URL

internal object DownloadErrorReporting {
    fun sendErrorReportIfNeeded(download: URLDownload) {
        if (download.httpStatusCode >= 404 && !UrlDownloadQueueSettings.isErrorReportingDisabled) {
            truncatedUrl(download.url)?.let { truncatedUrl ->
                val parameters: MutableMap<String, String> = mutableMapOf()
                parameters["URL"] = download.url.toString()
                RichieErrorReporting.sendErrorReport("HTTP status code " + download.httpStatusCode + " for URL: $truncatedUrl", "Error details", parameters)
            }
        }
    }

    private fun truncatedUrl(downloadUrl: URL): String? {
        return try {
            val uri = Uri.parse(downloadUrl.toString())
            val builder: Uri.Builder = Uri.Builder()
            builder.scheme(downloadUrl.protocol)
            builder.authority(downloadUrl.authority)
            var path = ""
            for ((index, segment) in uri.pathSegments.withIndex()) {
                if (index == 0) {
                    path += segment
                } else {
                    path += "/" + segment
                }
                // Stops after the third segment.
                if (index + 1 >= 3) break
            }
            builder.path(path)
            return builder.build().toString()
        } catch (exception: Exception) {
            RichieErrorReporting.sendErrorReport(exception)
            null
        }
    }
}
