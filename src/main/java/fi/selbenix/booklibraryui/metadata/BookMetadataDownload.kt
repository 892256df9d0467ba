package fi.selbenix.booklibraryui.metadata

import android.net.Uri
import fi.selbenix.common.Guid
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.EtagDownload.Result
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.SingleSubject
import java.io.File
import java.net.URL

/**
 * Downloads [BookMetadata] from feed.
 */
class BookMetadataDownload(private val downloadQueue: IUrlDownloadQueue, private val downloadFactory: UrlDownloadFactory, private val prefixUrl: URL, private val guid: Guid, private val metadataFile: File, private val etag: String?) {

    /**
     * Downloads the metadata from feed and writes it to file.
     *
     * @param etagUpdate A function that will be called with an updated ETag, if one is available
     * @return A [Single] that is fulfilled with the result of the download process
     */
    fun download(etagUpdate: (String) -> Unit): Single<Result> {
        // appendPath adds encoded segments, so a prefix ending in feed yields
        // feed/metadata/<guid>.json.
        val uri = Uri.parse(prefixUrl.toString()).buildUpon().appendPath("metadata").appendPath("$guid.json").build()
        val url = URL(uri.toString())

        val download = downloadFactory.downloadToFile(url, metadataFile)

        // The subject turns the delegate callback into a Single, and it keeps the result for
        // subscribers that arrive after completion.
        val single = SingleSubject.create<Result>()
        val etagDownload = EtagDownload(download, downloadQueue)
        etagDownload.download(object : EtagDownload.Delegate {
            // The ETag given at construction is offered to EtagDownload. Any newer one goes only
            // to etagUpdate and is not stored here.
            override var etag: String?
                get() = this@BookMetadataDownload.etag
                set(value) { value?.let(etagUpdate) }

            override fun onDownloadCompleted(download: URLDownload, result: Result) = single.onSuccess(result)
        })

        return single
    }
}
