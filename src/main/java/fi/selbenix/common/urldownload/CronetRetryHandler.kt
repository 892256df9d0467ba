/*
 * Decides how a failed download is retried and returns that retry as a lambda for the caller to
 * run, or null when none is left. One handler is shared by all attempts of a download, so
 * retryCount grows up to the download's maxRetryCount, or 3 when that is negative. Every retry
 * asks the factory for a new request that uses this same handler.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Log
import fi.selbenix.common.tryCatch
import org.chromium.net.CronetException
import org.chromium.net.NetworkException
import org.chromium.net.UrlResponseInfo

internal class CronetRetryHandler(
    private val download: URLDownload,
    private val requestFactory: CronetRequestFactory
) {
    private var retryCount: Int = 0
    /**
     * Zero turns retries off; any negative value falls back to the default.
     */
    private val maxRetryCount: Int =
        if (download.maxRetryCount >= 0) download.maxRetryCount else DEFAULT_MAX_RETRY_COUNT

    fun retryRequest(error: CronetException?): (() -> Unit)? {
        if (retryCount >= maxRetryCount) {
            return null
        }

        retryCount += 1

        return when {
            // After an unsatisfiable range, the next request asks for the last byte again to see
            // whether the file is already complete.
            error is UnsatisfiableRangeException && download.checkForFullFileInNextRetry() -> {
                Log.debug { "Checking if file already exists on disk in full" }
                return { requestFactory.request(download, this, true).start() }
            }
            error is NetworkException && error.immediatelyRetryable() -> {
                Log.debug { "Retrying immediately" }
                return { requestFactory.request(download, this).start() }
            }
            else -> {
                return {
                    // Retry after N * 2 - 1 seconds
                    val delay = (retryCount * 2 - 1).toLong()
                    Log.debug { "Retrying after $delay seconds." }
                    tryCatch {
                        Thread.sleep(delay * 1000L)
                    }
                    requestFactory.request(download, this).start()
                }
            }
        }
    }

    fun cookieRedirectRequest(info: UrlResponseInfo?): (() -> Unit)? {
        val cookies = info?.allHeaders?.get("Set-Cookie") ?: return null

        // Attributes are cut off, so "a=1; Path=/" and "b=2" become "a=1;b=2".
        val cookieHeaderValue = cookies.joinToString(";") { it.substringBefore(';').trim() }
        download.setRequestHeader("Cookie", cookieHeaderValue)
        // Cookie retries do not count toward retryCount.
        return { requestFactory.request(download, this).start() }
    }

    fun isFullFileOnDisk(contentLength: Long): Boolean {
        // The file counts as complete only when the server sent back just the single byte that was
        // asked for again.
        return download.checkForFullFileInNextRetry() && contentLength == 1L
    }

    companion object {
        private const val DEFAULT_MAX_RETRY_COUNT: Int = 3
    }
}
