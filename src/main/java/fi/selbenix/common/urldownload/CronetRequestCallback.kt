/*
 * Drives one Cronet request for a URLDownload through its life. The response callback copies
 * status, headers, ETag and length onto the download. It then either cancels early with a recorded
 * reason or opens an output stream, to the destination file or to memory, and reads the body in
 * chunks. Each terminal callback tells the timeout handler, closes the stream and returns quietly
 * if the download was cancelled by the user. onCanceled turns a recorded reason into a success or
 * a failure, and onFailed offers the error to the retry handler before reporting to the download
 * and the completion listener.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Log
import fi.selbenix.common.utils.getCaseInsensitive
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.WritableByteChannel
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

/**
 * The constructor is private, so instances come only from callback in the companion, which can
 * return null.
 */
class CronetRequestCallback private constructor(
    private val download: URLDownload,
    private val retryHandler: CronetRetryHandler,
    private val timeoutHandler: CronetRequestTimeoutHandler,
    private var listener: CronetRequestCompletionListener
) : UrlRequest.Callback() {

    /**
     * Records why this callback cancelled its own request, and onCanceled reads it to turn that
     * cancel into a success or a failure.
     */
    enum class CancelReason {
        UNSATISFIABLE_RANGE,
        FULL_FILE_ON_DISK,
        SKIP_BODY_DOWNLOAD
    }

    /**
     * Stays 0 when the reply has no Content-Length header, and is then passed as the total to
     * progress updates.
     */
    private var contentLength = 0L
    private var receivedBytes = 0L
    /**
     * This field and receiveChannel are set together by prepareDownload. They stay null when no
     * body is read, and closeOutputStream then does nothing.
     */
    private var outputStream: OutputStream? = null
    private var receiveChannel: WritableByteChannel? = null
    private var cancelReason: CancelReason? = null

    override fun onRedirectReceived(
        request: UrlRequest?,
        info: UrlResponseInfo?,
        newLocationUrl: String?
    ) {
        // Any server reply, redirects included, counts as activity for the timeout handler.
        timeoutHandler.didReceiveResponse()

        // A user cancel only stops the request, and onCanceled then sees isCanceled and reports
        // nothing.
        if (download.isCanceled) {
            request?.cancel()
            return
        }

        Log.verbose { "Redirect: ${download.url} -> $newLocationUrl" }

        // schemeChanged holds the result of shouldAllowRedirect, so false refuses the redirect.
        // When info or the new location is null, the check is skipped and the redirect goes ahead.
        val schemeChanged = info?.url?.let { previousUrl ->
            newLocationUrl?.let { shouldAllowRedirect(URL(previousUrl), it) }
        }
        if (schemeChanged == false) {
            throw IOException("HTTP scheme changed, not allowing redirect")
        }

        // If the retry handler supplies an action for this redirect, the request is cancelled and
        // the action runs in its place. Otherwise Cronet follows the redirect.
        retryHandler.cookieRedirectRequest(info)?.apply {
            request?.cancel()
            this()
        } ?: run {
            request?.followRedirect()
        }
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didReceiveResponse()

        if (download.isCanceled) {
            request?.cancel()
            return
        }

        Log.verbose { "${download.url}: $info" }

        info?.allHeaders?.also { responseHeaders ->
            download.responseHeaders = HeaderUtils.getFlattenedHeaderFields(responseHeaders)
        }

        info?.also { download.httpStatusCode = it.httpStatusCode }
        info?.allHeaders?.getCaseInsensitive("ETag")?.apply {
            download.etag = firstOrNull()
        }

        // A header value that is not a number makes toLong throw here.
        info?.allHeaders?.getCaseInsensitive("Content-Length")?.apply {
            // Content-length response header might not be provided in the response
            contentLength = firstOrNull()?.toLong() ?: 0L
        }

        download.setExpectedContentLength(contentLength)

        // The listener hears of the response before any of the early cancels below, so it sees
        // status and headers even when no body follows.
        download.notifyListenerOnReceivedResponse()

        // 416 Range Not Satisfiable
        if (info?.httpStatusCode == 416) {
            cancelReason = CancelReason.UNSATISFIABLE_RANGE
            request?.cancel()
            return
        }

        // skip the body if the full file is already on disk
        if (retryHandler.isFullFileOnDisk(contentLength)) {
            cancelReason = CancelReason.FULL_FILE_ON_DISK
            request?.cancel()
            return
        }

        if (!shouldDownloadBody()) {
            cancelReason = CancelReason.SKIP_BODY_DOWNLOAD
            request?.cancel()
            return
        }

        prepareDownload()
        // One direct 64 KiB buffer is reused for the whole body: read fills it, onReadCompleted
        // drains and clears it, and then it asks for the next chunk.
        val byteBuffer = ByteBuffer.allocateDirect(65536)
        request?.read(byteBuffer)

        val outputStream = outputStream
        // The file was opened in append mode when a resume was possible. If the server sends the
        // whole body anyway, the old bytes must go: with 40 bytes on disk and a 200 reply of 100
        // bytes, the file would otherwise hold 140. A 206 reply starts at the requested range, so
        // the file is cut back to it: on a full file check that drops the last byte on disk,
        // which the reply sends again.
        if (outputStream is FileOutputStream &&
            // Truncate the file if it is not a range request or the server does not support it
            (!download.canTryResume() || download.httpStatusCode != HttpURLConnection.HTTP_PARTIAL)) {
            outputStream.channel.truncate(0)
        } else if (outputStream is FileOutputStream) {
            outputStream.channel.truncate(download.rangeBeginValue)
        }
        timeoutHandler.didStartReading()
    }

    override fun onReadCompleted(
        request: UrlRequest?,
        info: UrlResponseInfo?,
        byteBuffer: ByteBuffer?
    ) {
        timeoutHandler.didRead()

        if (download.isCanceled) {
            request?.cancel()
            return
        }

        // Example: after Cronet writes 1000 bytes, the position is 1000. flip sets position 0 and
        // limit 1000, and the write moves the position back to 1000, which is then added to
        // receivedBytes.
        byteBuffer?.flip()
        try {
            receiveChannel?.write(byteBuffer)
        } catch (e: IOException) {
            Log.error(e)
            throw e
        }

        receivedBytes += byteBuffer?.position()?.toLong() ?: 0L
        download.onProgressUpdate(receivedBytes, contentLength)

        // Clearing resets position and limit so the next read can fill the whole buffer. The body
        // ends when Cronet calls onSucceeded instead of onReadCompleted.
        byteBuffer?.clear()
        request?.read(byteBuffer)
    }

    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didComplete()

        // The stream is closed before the cancel check, so in-memory bytes are stored on the
        // download even for a cancelled request.
        closeOutputStream(outputStream)

        if (download.isCanceled) {
            return
        }

        Log.debug { "Download completed successfully, URL: ${download.url}, status: ${download.httpStatusCode}" }
        download.notifyListenerOnDownloadComplete(true, null)

        DownloadErrorReporting.sendErrorReportIfNeeded(download)

        listener.onDownloadCompleted(download)
    }

    override fun onFailed(
        request: UrlRequest?,
        info: UrlResponseInfo?,
        error: CronetException?
    ) {
        timeoutHandler.didComplete()

        closeOutputStream(outputStream)

        if (download.isCanceled) {
            return
        }

        // A non-null action from the retry handler replaces the failure report, so the listener
        // hears nothing until that retry ends.
        retryHandler.retryRequest(error)?.apply {
            this()
        } ?: run {
            Log.debug { "Download failed for URL: ${download.url}" }
            download.notifyListenerOnDownloadComplete(false, error)
            listener.onDownloadCompleted(download)
        }
    }

    override fun onCanceled(request: UrlRequest?, info: UrlResponseInfo?) {
        timeoutHandler.didComplete()

        closeOutputStream(outputStream)

        if (download.isCanceled) {
            return
        }

        // When the cancel had no recorded reason and did not time out, no outcome is reported from
        // here.
        when (cancelReason) {
            null -> {
                if (download.didTimeout()) {
                    // Report timeouts as failures
                    onFailed(request, info, TimeoutException())
                }
            }
            CancelReason.UNSATISFIABLE_RANGE -> {
                Log.debug { "Failing request due to unsatisfiable range." }
                // Check for the full file on disk on the next retry.
                download.setCheckForFullFileInNextRetry(true)
                // onFailed repeats the timeout and close steps, and it can still hand this error
                // to the retry handler.
                onFailed(request, info, UnsatisfiableRangeException())
            }

            CancelReason.FULL_FILE_ON_DISK -> {
                // Signal to the downloader that 100% progress has been reached.
                download.onProgressUpdate(contentLength, contentLength)
                // Reached with no body read, so any file on disk is left untouched.
                onSucceeded(request, info)
            }

            CancelReason.SKIP_BODY_DOWNLOAD -> {
                onSucceeded(request, info)
            }
        }
    }

    private fun prepareDownload() {
        // With a destination file, the stream appends when canTryResume is true, so earlier bytes
        // are kept until onResponseStarted decides whether to truncate. Without a destination
        // file, the body is collected in memory.
        val outputStream = download.destinationFile?.let { dFile ->
            FileOutputStream(dFile, download.canTryResume())
        } ?: ByteArrayOutputStream()

        this.outputStream = outputStream
        receiveChannel = Channels.newChannel(outputStream)
    }

    private fun closeOutputStream(outputStream: OutputStream?) {
        if (outputStream is ByteArrayOutputStream) {
            // In-memory bodies reach the download only through this copy into downloadedBytes.
            download.downloadedBytes = outputStream.toByteArray()
            outputStream.close()
        } else if (outputStream is FileOutputStream) {
            outputStream.flush()
            outputStream.close()
        }
    }

    /**
     * With no response interceptor, the body is always downloaded.
     */
    private fun shouldDownloadBody() =
        download.responseInterceptor?.shouldDownloadBody(
            download.httpStatusCode,
            download.requestMethod,
            download.responseHeaders
        ) ?: true

    @Throws(MalformedURLException::class)
    fun shouldAllowRedirect(previousUrl: URL, location: String?): Boolean {
        val newUrl = URL(previousUrl, location)
        return previousUrl.protocol == newUrl.protocol ||
            (previousUrl.protocol == "http" && newUrl.protocol == "https")
    }

    companion object {
        internal fun callback(
            download: URLDownload,
            retryHandler: CronetRetryHandler,
            timeoutHandler: CronetRequestTimeoutHandler,
            listener: CronetRequestCompletionListener
        ): CronetRequestCallback? {
            // Create parent directory if it doesn't already exist.
            val destinationFile = download.destinationFile
            if (destinationFile != null) {
                destinationFile.parentFile?.apply {
                    if (!exists()) {
                        if (!mkdirs()) {
                            Log.error { "Could not create parent directory for file at: $this" }
                            // Returns null when the destination's parent directory is missing and
                            // cannot be created.
                            return null
                        }
                    }
                }
            }

            return CronetRequestCallback(download, retryHandler, timeoutHandler, listener)
        }
    }
}
