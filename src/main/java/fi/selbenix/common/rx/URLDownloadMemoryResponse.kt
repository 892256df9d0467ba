package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload

/** What a finished in-memory download gave: status and body. */
class URLDownloadMemoryResponse(
    val statusCode: Int,
    val bytes: ByteArray
) {
    companion object {
        @JvmStatic
        fun make(download: URLDownload): URLDownloadMemoryResponse =
            URLDownloadMemoryResponse(download.httpStatusCode, download.downloadedBytes)
    }
}
