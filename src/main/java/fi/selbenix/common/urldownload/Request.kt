package fi.selbenix.common.urldownload

import org.chromium.net.UrlRequest

/** A built request for a download, null when none could be built; start sends it. */
internal class Request(
    private val download: URLDownload,
    private val urlRequest: UrlRequest?,
    private val timeoutHandler: CronetRequestTimeoutHandler
) {
    fun start() {
        urlRequest?.start()
    }
}
