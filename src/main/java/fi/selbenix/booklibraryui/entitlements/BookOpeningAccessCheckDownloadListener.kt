/*
 * Turns the result of an access-check download into a BookOpeningPolicy, logs the decision and
 * passes it to the completion callback. A transport failure denies with NETWORK_ERROR, 403 denies
 * with NO_ENTITLEMENTS, and 401 or any other 4xx denies with NO_ACCESS. Every other status,
 * including 2xx, 3xx and 5xx, allows opening.
 */
package fi.selbenix.booklibraryui.entitlements

import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.common.Log
import fi.selbenix.common.urldownload.URLDownload

class BookOpeningAccessCheckDownloadListener(
    private val completion: (BookOpeningPolicy) -> Unit,
) : URLDownload.Listener() {
    override fun onCompletion(download: URLDownload, success: Boolean, e: Exception?) {
        if (!success) {
            Log.debug { "Network error, denying access to book." }
            completion.invoke(BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NETWORK_ERROR))
        } else if (download.httpStatusCode == 401) {
            Log.debug { "No access to book, HTTP status ${download.httpStatusCode}" }
            completion.invoke(BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NO_ACCESS))
        } else if (download.httpStatusCode == 403) {
            Log.debug { "No access to book, HTTP status ${download.httpStatusCode}" }
            completion.invoke(BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NO_ENTITLEMENTS))
        } else if (download.httpStatusCode / 100 == 4) {
            Log.debug { "No access to book, HTTP status ${download.httpStatusCode}" }
            completion.invoke(BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NO_ACCESS))
        } else {
            Log.debug { "Allowing access to book, HTTP status ${download.httpStatusCode}" }
            completion.invoke(BookOpeningPolicy.ALLOW)
        }
    }
}
