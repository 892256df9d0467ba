package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload

/** What a finished in-memory download gave: status, headers and body. */
class URLDownloadMemoryResponse(
    val statusCode: Int,
    val headers: Map<String, String>,
    val bytes: ByteArray
) {
    companion object {
        @JvmStatic
        fun make(download: URLDownload): URLDownloadMemoryResponse =
            URLDownloadMemoryResponse(download.httpStatusCode, download.responseHeaders ?: emptyMap(), download.downloadedBytes)
    }
}
