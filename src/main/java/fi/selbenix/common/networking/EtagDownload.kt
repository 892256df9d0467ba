package fi.selbenix.common.networking

import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.urldownload.URLDownload

/**
 * Downloads URLs that typically support ETag-headers and stores the ETag if successful.
 */
public class EtagDownload(private val download: URLDownload, private val downloadQueue: IUrlDownloadQueue) {
    /**
     * Implement delegate to keep track of the ETag and the download result.
     */
    public interface Delegate {
        /**
         * HTTP-resource's ETag
         */
        public var etag: String?

        /**
         *  Called when the download has completed.
         */
        public fun onDownloadCompleted(download: URLDownload, result: Result)
    }

    /**
     * Result of a download.
     */
    public enum class Result {
        SUCCESS,
        NOT_MODIFIED,
        FAILED
    }

    private var isDownloading: Boolean = false

    /**
     * Start the download against a [delegate].
     *
     * @param delegate The delegate to use, see [Delegate].
     */
    public fun download(delegate: Delegate) {
        // A second call while a download is in flight is ignored, and its delegate is never
        // called.
        if (this.isDownloading) {
            return
        }

        val currentEtag = delegate.etag
        // Sends the stored ETag so the server can answer 304 when the resource is unchanged.
        this.download.setRequestHeader("If-None-Match", currentEtag)
        this.download.setCanTryResume(false)
        this.download.setListener(
            object : URLDownload.Listener() {
                override fun onCompletion(completedDownload: URLDownload, success: Boolean, exception: Exception?) {
                    // Cleared before the delegate is called, so the delegate may start a new
                    // download from its callback.
                    isDownloading = false

                    val result = result(completedDownload, success)
                    // Only a successful download replaces the ETag. On 304 or failure the previous
                    // ETag is kept.
                    if (result == Result.SUCCESS) {
                        delegate.etag = completedDownload.etag
                    }

                    if (result == Result.FAILED) {
                        Log.error(exception ?: Exception("Unknown error in download. HTTP status code: ${completedDownload.httpStatusCode}"))
                    }
                    delegate.onDownloadCompleted(completedDownload, result = result)
                }
            }
        )

        this.isDownloading = true
        this.downloadQueue.queueDownload(this.download)
    }

    public companion object {
        /**
         * 200 and 206 count as SUCCESS only when success is true. 304 is NOT_MODIFIED whatever
         * success says. Any other status, e.g. 500, is FAILED.
         */
        public fun result(download: URLDownload, success: Boolean): Result {
            val isOk = download.httpStatusCode == 200
            val isPartial = download.httpStatusCode == 206
            val isNotModified = download.httpStatusCode == 304
            return if (success && (isOk || isPartial)) {
                Result.SUCCESS
            } else if (isNotModified) {
                Result.NOT_MODIFIED
            } else {
                Result.FAILED
            }
        }
    }
}
