/*
 * Before each run it checks connectivity and reports FAILED at once when there is none, so no
 * download is queued. Otherwise it wraps an in-memory download for the URL in an EtagDownload on
 * the shared queue. The delegate's etag setter saves whatever etag EtagDownload assigns, under a
 * key per URL. On SUCCESS the body must pass AppconfigStore.setAppconfigJsonString before
 * completion sees SUCCESS.
 */
package fi.selbenix.common.appconfig

import android.content.SharedPreferences
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

/**
 * Downloads the appconfig with the etag of the stored one, so an unchanged appconfig answers
 * 304 and the store keeps what it has. A new one goes into the store; completion gets the result.
 */
class AppconfigDownload(
    private val url: URL,
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val appconfigStore: AppconfigStore,
    private val preferences: SharedPreferences,
    private val networkStateProvider: NetworkStateProvider
) {
    /**
     * Holds the download that is in progress; onDownloadCompleted clears it.
     */
    private var running: EtagDownload? = null

    fun download(completion: (EtagDownload.Result) -> Unit) {
        if (!networkStateProvider.isInternetConnectionAvailable) {
            Log.debug { "Not downloading appconfig, no internet connection available." }
            completion(EtagDownload.Result.FAILED)
            return
        }
        val etagDownload = EtagDownload(downloadFactory.downloadToMemory(url), downloadQueue)
        running = etagDownload
        etagDownload.download(object : EtagDownload.Delegate {
            // Gives null when the store holds no JSON, so a saved etag without a saved body can
            // never earn a 304 that leaves the store empty.
            override var etag: String?
                get() = if (appconfigStore.appconfigJsonString != null) preferences.getString(etagKey, null) else null
                set(value) {
                    preferences.edit().putString(etagKey, value).apply()
                }

            override fun onDownloadCompleted(download: URLDownload, result: EtagDownload.Result) {
                running = null
                // Results other than SUCCESS go to completion unchanged; only a SUCCESS body is
                // handed to the store.
                if (result == EtagDownload.Result.SUCCESS && !appconfigStore.setAppconfigJsonString(download.responseAsUTF8String)) {
                    // Dropping the etag of a body the store rejected means the next request sends
                    // no If-None-Match, so the server sends the full body again instead of 304.
                    preferences.edit().remove(etagKey).apply()
                    completion(EtagDownload.Result.FAILED)
                    return
                }
                completion(result)
            }
        })
    }

    /**
     * The key holds the whole URL with its query, so each distinct appconfig URL keeps its own
     * etag.
     */
    private val etagKey: String
        get() = "appconfig-etag $url"
}
