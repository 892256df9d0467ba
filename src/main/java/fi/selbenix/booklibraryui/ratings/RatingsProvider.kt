/*
 * Holds the ratings as a map by guid, filled at start from the saved file and replaced when a
 * refresh gets a new list; refresh sends the saved ETag so an unchanged list is not downloaded
 * again. rate posts one rating and patches the map. Both need updateUrl first; downloads go
 * through the queue and answers come back on the main executor.
 */
package fi.selbenix.booklibraryui.ratings

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.common.urldownload.setIfNoneMatch
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import java.io.File
import java.net.URL
import java.util.concurrent.Executor

/**
 * The books' ratings from the ratings server (the appconfig's ratings_prefix_url):
 * GET "<prefix>ratings" (with If-None-Match and the user's token when there is one) gives
 * {"ratings":[{"guid","user_rating","summary":{"count","mean"}}]}, saved to a file; POST
 * "<prefix>ratings/<guid>" with {"rating": n} saves the user's rating.
 */
class RatingsProvider(
    context: Context,
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val preferences: SharedPreferences,
    private val tokenProvider: TokenProvider,
    private val gson: Gson,
    private val backgroundExecutor: Executor,
    private val mainExecutor: Executor,
    private val bookLibraryHolder: BookLibraryHolder
) {
    private class RatingBody(val rating: Int)

    private val file = File(context.filesDir, "richie-booklibraryui/ratings.json")
    private var url: URL? = null
    /**
     * Each change assigns a new map rather than mutating this one.
     */
    private var ratings: Map<Guid, Rating> = emptyMap()

    init {
        backgroundExecutor.execute {
            val loaded = parse(Helpers.loadStringFromDisk(file))
            // The loaded map is adopted only while nothing is in memory, so ratings from a refresh
            // or rate that finished first are not replaced by the older file.
            mainExecutor.execute { if (ratings.isEmpty()) ratings = loaded }
        }
    }

    /**
     * Until this is called, refresh resolves FAILED and rate reports false.
     */
    fun updateUrl(url: URL) {
        this.url = url
    }

    fun rating(guid: Guid): Rating? = ratings[guid]

    /** Downloads the ratings; the promise tells whether they changed. */
    fun refresh(): Promise<EtagDownload.Result, Exception> {
        val result = deferred<EtagDownload.Result, Exception>()
        val base = url ?: run {
            result.resolve(EtagDownload.Result.FAILED)
            return result.promise
        }
        withToken(TokenProvider.TokenRequestTrigger.USER_RATINGS_GET) { token ->
            val download = downloadFactory.downloadToMemory(URL(base, "ratings"))
            download.requestMethod = URLDownload.RequestMethod.GET
            download.setAccept(ContentType.JSON)
            download.setIfNoneMatch(preferences.getString(ETAG_KEY, null))
            // Without a token the request is sent without authorization.
            token?.let { download.setBearerToken(it) }
            download.setListener(object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                    val etagResult = EtagDownload.result(download, success)
                    // Only SUCCESS replaces the ratings; any other result resolves the promise
                    // with the map unchanged.
                    if (etagResult == EtagDownload.Result.SUCCESS) {
                        val body = download.responseAsUTF8String
                        // Parsing runs on the listener's thread; a parse failure gives an empty
                        // map.
                        val parsed = parse(body)
                        backgroundExecutor.execute { body?.let { Helpers.saveStringToDisk(file, it) } }
                        preferences.edit().putString(ETAG_KEY, download.etag).apply()
                        mainExecutor.execute {
                            ratings = parsed
                            BookLibraryHolder.bookLibrary?.let { BookLibraryHolder.notifyListenersOnLibraryUpdated(it) }
                            // The promise is resolved after the swap and the notification, so its
                            // callers see the new ratings.
                            result.resolve(etagResult)
                        }
                    } else {
                        mainExecutor.execute { result.resolve(etagResult) }
                    }
                }
            })
            downloadQueue.queueDownload(download)
        }
        return result.promise
    }

    /** Saves the user's rating (1..5) of a book; completion tells whether the server took it. */
    fun rate(guid: Guid, rating: Int, completion: (Boolean) -> Unit) {
        // Without a URL, completion runs at once on the calling thread; every other path runs it
        // on the main executor.
        val base = url ?: return completion(false)
        withToken(TokenProvider.TokenRequestTrigger.USER_RATINGS_POST) { token ->
            if (token == null) {
                mainExecutor.execute { completion(false) }
                return@withToken
            }
            val download = downloadFactory.downloadToMemory(URL(base, "ratings/$guid"))
            download.requestMethod = URLDownload.RequestMethod.POST
            download.setContentType(ContentType.JSON)
            download.setAccept(ContentType.JSON)
            download.setBearerToken(token)
            download.bytesToUpload = gson.toJson(RatingBody(rating)).toByteArray()
            download.setListener(object : URLDownload.Listener() {
                override fun onCompletion(download: URLDownload, success: Boolean, error: Exception?) {
                    // A status outside 200..299 counts as a failure even when the download itself
                    // completed.
                    val ok = success && download.httpStatusCode in 200..299
                    mainExecutor.execute {
                        if (ok) {
                            val old = ratings[guid]
                            // Only the user's value changes: rating 4 becomes userRating 4.0,
                            // while the summary stays the old one until a refresh.
                            ratings = ratings + (guid to Rating(guid, rating.toDouble(), old?.summary))
                        }
                        completion(ok)
                    }
                }
            })
            downloadQueue.queueDownload(download)
        }
    }

    /** Forgets the user's own ratings (the user changed). */
    fun clearUserRatings() {
        // Summaries stay; only each userRating becomes null.
        ratings = ratings.mapValues { it.value.copy(userRating = null) }
        // With the ETag gone, the next refresh downloads the full list instead of matching it
        // against the old one.
        preferences.edit().remove(ETAG_KEY).apply()
        backgroundExecutor.execute { file.delete() }
    }

    private fun withToken(trigger: TokenProvider.TokenRequestTrigger, block: (String?) -> Unit) {
        // Without any token, block runs synchronously with null; otherwise the provider is asked
        // with NoToken as the reason and answers through block.
        if (tokenProvider.getHasToken()) {
            tokenProvider.token(TokenProvider.RequestReason.NoToken(), trigger, block)
        } else {
            block(null)
        }
    }

    private fun parse(json: String?): Map<Guid, Rating> = try {
        // Null or unparseable JSON gives an empty map; a guid listed twice keeps its last entry.
        json?.let { gson.fromJson(it, RatingsResponse::class.java) }?.ratings?.associateBy { it.guid } ?: emptyMap()
    } catch (e: Exception) {
        Log.warn(e)
        emptyMap()
    }

    private companion object {
        const val ETAG_KEY = "richie-booklibraryui-ratings-etag"
    }
}
