/*
 * Downloads each cover image once and keeps it on disk under a name derived from its URL, so later
 * requests are served from disk. fetchCoverImage checks for the stored file first. It then reuses
 * any in-flight result from activeDownloads, and only after that queues a download of a scaled
 * image into a temp file. On a 2xx status that file is renamed into coverImageDirectory. Each
 * result is a Single that ends with the file or an error, and the URL leaves activeDownloads
 * before that result is emitted.
 */
package fi.selbenix.booklibraryui.audiobooks

import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.net.URL

class CoverImageStore(
    private val coverImageDirectory: File,
    private val downloadTempDirectory: File,
    private val downloadQueue: IUrlDownloadQueue,
) {

    /**
     * Lists everything in the directory, legacy GUID-named files included; java.io.File returns
     * null when the directory is missing or unreadable.
     */
    fun allCoverImageFiles(): Array<File>? {
        return coverImageDirectory.listFiles()
    }

    // In-flight downloads keyed by the original cover URL, shared between concurrent requests
    private val activeDownloads = mutableMapOf<String, Single<File>>()

    init {
        if (!coverImageDirectory.exists()) {
            val result = coverImageDirectory.mkdirs()
            if (!result) {
                Log.warn { "Could not create cover image dir: $coverImageDirectory" }
            }
        }
    }

    fun coverImageFile(url: URL): File {
        // The name comes from Helpers.sha256Hash of the original URL string, so the same URL names
        // the same file whether or not a scaled variant is downloaded.
        return File(coverImageDirectory, Helpers.sha256Hash(url.toString()))
    }

    fun legacyCoverImageFile(guid: Guid): File {
        return File(coverImageDirectory, guid.toString())
    }

    fun isCoverDownloaded(url: URL): Boolean {
        return coverImageFile(url).exists()
    }

    fun fetchCoverImage(url: URL): Single<File> {
        if (isCoverDownloaded(url)) {
            return Single.just(coverImageFile(url))
        }

        val urlString = url.toString()
        val ongoingDownload = activeDownloads[urlString]
        if (ongoingDownload != null) {
            return ongoingDownload
        }

        // Only the downloaded address is scaled, limited by DimensionProvider.maxCoverHeight; the
        // stored name and the activeDownloads key stay tied to the original URL.
        val scaledImageUrl = ScaledImageUrlProvider.scaledImageUrl(
            imageUrl = urlString,
            width = 0,
            height = DimensionProvider.maxCoverHeight,
            scale = 1
        )

        val destinationFile = coverImageFile(url)
        val tempDestinationFile = File(downloadTempDirectory, destinationFile.name + ".coverdownload")
        val downloadResult = SingleSubject.create<File>()

        val download = downloadQueue.urlDownloadFactory.downloadToFile(URL(scaledImageUrl), tempDestinationFile)
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                // Removed before emitting, so a subscriber that calls fetchCoverImage again finds
                // the stored file after success or starts a fresh download after failure.
                activeDownloads.remove(urlString)

                if (!success) {
                    downloadResult.onError(error ?: kotlin.Exception("Download failed: $destinationFile"))
                    return
                }
                // Integer division keeps the hundreds digit: 200 or 204 give 2 and the file is
                // moved into place, while 304 or 404 give 3 or 4 and end in an error.
                if (download.httpStatusCode / 100 == 2) {
                    if (destinationFile.exists()) {
                        val result = destinationFile.delete()
                        if (!result) {
                            Log.warn { "Could not delete existing destination file: $destinationFile" }
                        }
                    }
                    val result = tempDestinationFile.renameTo(destinationFile)
                    if (!result) {
                        val message = "Could not move downloaded file ($tempDestinationFile) to destination file: $destinationFile"
                        Log.warn { message }
                        downloadResult.onError(kotlin.Exception(message))
                    }
                    downloadResult.onSuccess(destinationFile)
                } else {
                    downloadResult.onError(error ?: kotlin.Exception("Download failed: $destinationFile"))
                }
            }
        })
        downloadQueue.queueDownload(download)
        // Callers arriving while this download is queued get this same subject instead of queuing
        // a second download.
        activeDownloads[urlString] = downloadResult
        return downloadResult
    }
}
