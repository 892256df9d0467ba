/*
 * Calls the playlists server over authenticated requests: a conditional fetch of the full list,
 * plus create, edit and delete. Each request is built from downloadFactory inside a lambda that is
 * handed, with the request trigger, to TokenProviderDownload.performToSingle. Response bodies are
 * parsed with Gson. The list fetch shares one piece of state, an ETag stored in SharedPreferences.
 * It is written only after a full list has been parsed. It is removed on a forced refresh, on
 * failure, or through clearEtag, so the next fetch is unconditional.
 */
package fi.selbenix.booklibraryui.playlists

import android.content.SharedPreferences
import com.google.gson.Gson
import fi.selbenix.booklibraryui.TokenProviderDownload
import fi.selbenix.common.DebugUtils
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.RAssert
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.ContentType
import fi.selbenix.common.urldownload.URLDownload
import fi.selbenix.common.urldownload.setAccept
import fi.selbenix.common.urldownload.setContentType
import fi.selbenix.common.urldownload.setIfNoneMatch
import fi.selbenix.rxjava.Single
import java.net.HttpURLConnection
import java.net.URL

/**
 * SharedPreferences key that holds the ETag from the last full playlist download.
 */
private const val PLAYLISTS_ETAG_PREFERENCE_KEY = "playlistsetag"

class PlaylistsNetworking(
    prefixUrl: URL,
    private val downloadFactory: UrlDownloadFactory,
    tokenProvider: TokenProvider,
    private val tokenProviderRequestTrigger: TokenProvider.TokenRequestTrigger,
    downloadQueue: IUrlDownloadQueue,
    private val gson: Gson,
    private val preferences: SharedPreferences
) {

    private val urlFactory = UrlFactory(prefixUrl)
    private val tokenProviderDownload = TokenProviderDownload(tokenProvider, downloadQueue)

    /**
     * Requests built after this call use the new prefix. The stored ETag is kept.
     */
    fun updatePrefixUrl(prefixUrl: URL) =
        urlFactory.updatePrefixUrl(prefixUrl)

    /**
     * The next allPlaylists call then sends no If-None-Match header and gets the full list.
     */
    fun clearEtag() {
        preferences.edit().remove(PLAYLISTS_ETAG_PREFERENCE_KEY).apply()
    }

    /**
     * Emits a present Optional with the parsed list, or an empty one when the server answers 304.
     */
    fun allPlaylists(forceFullRefresh: Boolean = false): Single<Optional<PlaylistsResponse>> {
        if (forceFullRefresh) {
            // SharedPreferences apply updates the in-memory value at once, so the read further
            // down already sees no ETag.
            preferences.edit().remove(PLAYLISTS_ETAG_PREFERENCE_KEY).apply()
        }

        return tokenProviderDownload.performToSingle({
            downloadFactory.downloadToMemory(urlFactory.allPlaylistsUrl).apply {
                requestMethod = URLDownload.RequestMethod.GET
                setContentType(ContentType.JSON)
                setAccept(ContentType.JSON)

                // If-None-Match is added only when an ETag is stored. Otherwise the request is
                // unconditional.
                preferences.getString(PLAYLISTS_ETAG_PREFERENCE_KEY, null)?.let {
                    setIfNoneMatch(it)
                }
            }
        }, tokenProviderRequestTrigger).map {
            // A 304 carries no body, so parsing is skipped and the cached list stays valid.
            val playlistsResponse = if (it.httpStatusCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                gson.fromJson(it.responseAsUTF8String, PlaylistsResponse::class.java)
            } else {
                null
            }

            // The ETag is stored only when a body was parsed to a non-null list. A response
            // without an ETag header leaves the previous value in place.
            if (playlistsResponse != null) {
                it.etag?.let { etag ->
                    preferences.edit().putString(PLAYLISTS_ETAG_PREFERENCE_KEY, etag).apply()
                }
            }

            // An empty optional means the playlists were not modified
            Optional(playlistsResponse)
        }.doOnError {
            // If the request fails, reset the etag so that the full list is downloaded next time
            preferences.edit().remove(PLAYLISTS_ETAG_PREFERENCE_KEY).apply()
        }
    }

    fun createPlaylist(edit: PlaylistEdit): Single<PlaylistResponse> =
        playlistEdit(edit)

    /**
     * Unlike createPlaylist, an edit must carry previousRevision.
     */
    fun editPlaylist(playlistId: Guid, edit: PlaylistEdit): Single<PlaylistResponse> {
        // Edits without a previous revision are rejected
        if (edit.previousRevision == null) {
            // With hard assertions enabled, the call throws directly instead of returning a
            // Single.
            if (RAssert.hardAssertionsEnabled) {
                throw AssertionError("Assertion failure!")
            }
            Log.error { "Assertion failure!" }
            DebugUtils.printStackTrace(2)
            // Otherwise the caller gets a failed Single, and no request is sent.
            return Single.error(IllegalArgumentException("Previous revision not set"))
        }

        return playlistEdit(edit, playlistId)
    }

    /**
     * Succeeds with Unit whenever performToSingle succeeds. Whatever the server returns is
     * discarded.
     */
    fun deletePlaylist(playlistId: Guid): Single<Unit> =
        tokenProviderDownload.performToSingle({
            downloadFactory.downloadToMemory(urlFactory.playlistUrl(playlistId)).apply {
                requestMethod = URLDownload.RequestMethod.DELETE
                setContentType(ContentType.JSON)
                setAccept(ContentType.JSON)
            }
        }, tokenProviderRequestTrigger).map {
            // The response body is ignored
        }

    /**
     * Create and edit are both POSTs with the same JSON body. A null playlistId targets
     * createPlaylistUrl, and otherwise the request goes to that playlist's URL.
     */
    private fun playlistEdit(edit: PlaylistEdit, playlistId: Guid? = null): Single<PlaylistResponse> {
        // Serializing once, outside the lambda, means every request the lambda builds uploads the
        // same bytes.
        val json = gson.toJson(edit)
        val url = playlistId?.let { urlFactory.playlistUrl(it) } ?: urlFactory.createPlaylistUrl
        return tokenProviderDownload.performToSingle({
            downloadFactory.downloadToMemory(url).apply {
                requestMethod = URLDownload.RequestMethod.POST
                setContentType(ContentType.JSON)
                setAccept(ContentType.JSON)
                bytesToUpload = json.toByteArray()
            }
        }, tokenProviderRequestTrigger).map {
            gson.fromJson(it.responseAsUTF8String, PlaylistResponse::class.java)
        }
    }
}
