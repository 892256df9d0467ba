/*
 * Turns a URLDownloadRequest into a Single. On each subscription it builds an in-memory download
 * from the queue's factory, applies the request's method, headers and optional timeout, and queues
 * it. When the download finishes, the Single emits the response or a DownloadError. Disposing the
 * Single cancels the download that is still in flight.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.interfaces.Cancelable
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single

internal class MakeRequestFunction(private val queue: IUrlDownloadQueue) : (URLDownloadRequest) -> Single<URLDownloadMemoryResponse> {

    override operator fun invoke(request: URLDownloadRequest): Single<URLDownloadMemoryResponse> {
        // Holds the running download so that doOnDispose can cancel it, and is null when nothing
        // is running.
        var download: Cancelable? = null

        return Single.create<URLDownloadMemoryResponse> { emitter ->
            val urlDownload = queue.urlDownloadFactory.downloadToMemory(request.url)

            urlDownload.requestMethod = request.method

            request.headers?.onEach {
                urlDownload.setRequestHeader(it.key, it.value)
            }

            request.timeoutInMilliseconds?.let {
                urlDownload.setCallTimeout(it)
            }

            urlDownload.setListener(object : URLDownload.Listener() {
                override fun onCompletion(completedDownload: URLDownload, success: Boolean, exception: Exception?) {
                    // The download is cleared on completion, so a later dispose does not cancel a
                    // finished download.
                    download = null
                    // No result is emitted once the subscriber has disposed.
                    if (!emitter.isDisposed) {
                        if (success) {
                            emitter.onSuccess(URLDownloadMemoryResponse.make(completedDownload))
                        } else {
                            emitter.onError(DownloadError(request.url, exception ?: Exception("Download failed: ${request.url}")))
                        }
                    }
                }
            })

            queue.queueDownload(urlDownload, request.prioritized)

            // The download is stored only after it has been queued.
            download = urlDownload
        }.doOnDispose {
            download?.cancel()
        }
    }
}
