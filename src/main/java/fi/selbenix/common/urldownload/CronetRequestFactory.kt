/*
 * Builds a Cronet UrlRequest for a URLDownload and pairs it with a new timeout handler in a
 * Request. The three-argument request makes the timeout handler, then cronetRequest gets a
 * callback and sets the method, the headers, an optional Range header for resuming and an optional
 * upload body. It then stores the built request on the download as its networkRequest. When no
 * callback is returned, the download is completed as failed and the Request holds a null
 * UrlRequest. Retry handlers call back into this factory, so one download can pass through it
 * several times.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.utils.getCaseInsensitive
import java.io.IOException
import java.util.concurrent.Executor
import org.chromium.net.CronetEngine
import org.chromium.net.UploadDataProviders
import org.chromium.net.UrlRequest

internal class CronetRequestFactory(
    private val engine: CronetEngine,
    private val requestExecutor: Executor,
    private val listener: CronetRequestCompletionListener
) {
    fun request(download: URLDownload): Request {
        return this.request(download, null, false)
    }

    fun request(download: URLDownload, retryHandler: CronetRetryHandler?): Request {
        return this.request(download, retryHandler, false)
    }

    fun request(
        download: URLDownload,
        retryHandler: CronetRetryHandler? = null,
        fullFileCheck: Boolean = false
    ): Request {
        // Each call makes its own timeout handler, so every retry gets a new one.
        val timeoutHandler = CronetRequestTimeoutHandler(download)
        val requestCallback = cronetRequest(download, retryHandler, timeoutHandler, fullFileCheck)
        return Request(download, requestCallback, timeoutHandler)
    }

    private fun cronetRequest(
        download: URLDownload,
        retryHandler: CronetRetryHandler?,
        timeoutHandler: CronetRequestTimeoutHandler,
        fullFileCheck: Boolean
    ): UrlRequest? {
        // A passed-in retry handler is reused so its retry count carries over between attempts;
        // only a first request creates one, bound to this factory.
        val requestCallback =
            CronetRequestCallback.callback(
                download,
                retryHandler ?: CronetRetryHandler(download, this),
                timeoutHandler,
                listener
            ) ?: run {
                // Without a callback no request is built, and the download fails as a request
                // that is out of retries does.
                timeoutHandler.didComplete()
                download.notifyListenerOnDownloadComplete(
                    false,
                    IOException("Could not create the destination's parent directory")
                )
                // The queue listener is told after the download's own listener has received the
                // failure.
                listener.onDownloadCompleted(download)
                // The caller still gets a Request, with no UrlRequest inside it.
                return null
            }

        val requestBuilder =
            engine.newUrlRequestBuilder(
                download.url.toString(),
                requestCallback,
                requestExecutor
            )

        requestBuilder.setHttpMethod(download.requestMethodString())
        download.requestHeaders?.let { headers ->
            for (headerName in headers.keys) {
                // Headers with a null value are skipped, and names and values both go through
                // lossyConvertToAscii.
                headers[headerName]?.let { headerValue ->
                    requestBuilder.addHeader(
                        HeaderUtils.lossyConvertToAscii(headerName),
                        HeaderUtils.lossyConvertToAscii(headerValue)
                    )
                }
            }
        }

        download.destinationFile?.let { destinationFile ->
            if (destinationFile.exists() && download.canTryResume()) {
                // The bytes already on disk set the resume offset: 5000 bytes gives "bytes=5000-",
                // or "bytes=4999-" on a full file check, so a file that is already complete still
                // gets one byte back.
                val downloadedSize: Long = destinationFile.length()
                // An empty file gets no Range header, so the download starts at byte 0 and
                // rangeBeginValue is left as it was.
                if (downloadedSize > 0) {
                    // On a full file check the last byte is requested again
                    val rangeBeginValue: Long =
                        if (fullFileCheck) {
                            downloadedSize - 1
                        } else {
                            downloadedSize
                        }
                    download.rangeBeginValue = rangeBeginValue
                    requestBuilder.addHeader("Range", "bytes=${rangeBeginValue}-")
                }
            }
        }

        download.bytesToUpload?.let { bytesToUpload ->
            val typeIsAdded: Boolean =
                download.requestHeaders?.let { it.getCaseInsensitive("content-type") } != null
            if (!typeIsAdded) {
                if (download.contentType != null) {
                    requestBuilder.addHeader("Content-Type", download.contentType)
                } else {
                    requestBuilder.addHeader("Content-Type", "application/octet-stream")
                }
            }
            // The upload body is read on the same executor that runs the request callbacks.
            requestBuilder.setUploadDataProvider(
                UploadDataProviders.create(bytesToUpload),
                requestExecutor
            )
        }

        return requestBuilder.build().also {
            // Building does not start the request; the retry lambdas call start() on the returned
            // Request.
            download.networkRequest = CancelableCronetRequest(it)
        }
    }
}
