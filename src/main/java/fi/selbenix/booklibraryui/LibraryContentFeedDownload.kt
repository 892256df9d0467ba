/*
 * Downloads the library content feed with ETag conditional requests, then refreshes ratings, and
 * reports the feed result through one completion callback. setUrl must run before download,
 * because the EtagDownload is lateinit. The feed lands in a temp file that is renamed over the
 * real feed file only on SUCCESS. If either the feed or the ratings step succeeded, completion is
 * delayed until LibraryContentFeedHolder has reloaded the feed and notified its listeners.
 */
package fi.selbenix.booklibraryui

import android.content.SharedPreferences
import fi.selbenix.booklibraryui.feed.LibraryContentFeed
import fi.selbenix.booklibraryui.feed.LibraryContentFeedHolder
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.urldownload.URLDownload
import java.io.File
import java.net.URL
import nl.komponents.kovenant.ui.successUi

private const val KEY_LIBRARY_CONTENT_FEED_ETAG = "almatalentkirjatappcontentfeedetag"

class LibraryContentFeedDownload(
    private val libraryContentFeedFile: File,
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
    private val ratingsProvider: ProviderSingleWrapper<Optional<RatingsProvider>>,
    private val networkStateProvider: NetworkStateProvider
) {
    private lateinit var download: EtagDownload
    /**
     * The temp file sits beside the real one, e.g. feed.json.temp, so a failed download does not
     * replace the existing feed file.
     */
    private val libraryContentFeedTempFile = File(libraryContentFeedFile.parent, libraryContentFeedFile.name + ".temp")

    fun setUrl(url: URL) {
        val download = downloadFactory.downloadToFile(url, libraryContentFeedTempFile)
        this.download = EtagDownload(download, downloadQueue)
    }

    fun download(completion: (result: EtagDownload.Result) -> Unit) {
        if (!networkStateProvider.isInternetConnectionAvailable()) {
            Log.debug { "Not downloading feed, no internet connection available." }
            // Offline, the feed counts as FAILED but the flow still goes through the ratings step,
            // which sees the same offline state and finishes.
            downloadRatingsIfNeeded(feedDownloadResult = EtagDownload.Result.FAILED, completion = completion)
            return
        }
        download.download(object: EtagDownload.Delegate {
            override var etag: String?
                get() =
                if (LibraryContentFeedHolder.hasLibraryContentFeed) {
                    preferences.getString(KEY_LIBRARY_CONTENT_FEED_ETAG, null)
                } else {
                    // reset etag if library content feed has already been deleted
                    null
                }
                set(value) =
                preferences.edit()
                           .putString(KEY_LIBRARY_CONTENT_FEED_ETAG, value)
                           .apply()

            override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                if (result == EtagDownload.Result.SUCCESS) {
                    // renameTo returns false rather than throwing; on failure only a warning is
                    // logged and SUCCESS is still passed on.
                    if (!libraryContentFeedTempFile.renameTo(libraryContentFeedFile)) {
                        Log.warn { "Could not rename feed file" }
                    }
                }
                downloadRatingsIfNeeded(feedDownloadResult = result, completion = completion)
            }
        })
    }

    private fun downloadRatingsIfNeeded(feedDownloadResult: EtagDownload.Result, completion: (result: EtagDownload.Result) -> Unit) {
        if (!networkStateProvider.isInternetConnectionAvailable()) {
            Log.debug { "Not downloading ratings, no internet connection available." }
            handleResponse(
                feedDownloadResult = feedDownloadResult,
                ratingsDownloadResult = EtagDownload.Result.FAILED,
                completion = completion
            )
            return
        }
        // A missing ratings provider, or a null from refresh, falls to the elvis branch with a
        // null ratings result; the success callback runs on the UI thread.
        ratingsProvider.get {
            it.value
                ?.refresh()
                ?.successUi { result ->
                    handleResponse(
                        feedDownloadResult = feedDownloadResult,
                        ratingsDownloadResult = result,
                        completion = completion)
                }
                ?: handleResponse(feedDownloadResult = feedDownloadResult, ratingsDownloadResult = null, completion = completion)
        }
    }

    internal fun handleResponse(
        feedDownloadResult: EtagDownload.Result,
        ratingsDownloadResult: EtagDownload.Result?,
        completion: (result: EtagDownload.Result) -> Unit
    ) {
        // Completion is called directly only when neither step succeeded; e.g. feed FAILED with
        // ratings SUCCESS still reloads the feed, while a null ratings result counts as not
        // successful.
        if (feedDownloadResult != EtagDownload.Result.SUCCESS && ratingsDownloadResult != EtagDownload.Result.SUCCESS) {
            completion.invoke(feedDownloadResult)
            return
        }

        // Wait for feed update and when ready, notify completion
        lateinit var listener: (LibraryContentFeed?) -> Unit
        // The listener removes itself after its first call so completion runs once; the lateinit
        // var lets the lambda refer to itself.
        listener = { _ ->
            completion(feedDownloadResult)
            LibraryContentFeedHolder.removeListener(listener)
        }
        LibraryContentFeedHolder.addListener(listener)
        // Registering before triggering the update ensures the listener receives the notification
        // this call produces.
        LibraryContentFeedHolder.libraryContentFeedUpdated()
    }
}
