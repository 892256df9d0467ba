/*
 * Fetches the JSON download info for a book, album or playlist and reports it, or a failure
 * reason, to a Listener. The public downloadInfoForGuid gets a bearer token from the TokenProvider
 * unless the item is freely available. It then picks the URL prefix for the media kind and builds
 * the request URL. performDownload queues an in-memory download and sorts the response in its
 * callback. A client-error status leads to one token refresh through checkAccess and a single
 * retry, after which the same error is final.
 */
package fi.selbenix.booklibraryui.download

import android.net.Uri
import com.google.gson.Gson
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.BookDownloadInfoResponse
import fi.selbenix.booklibraryui.feed.DownloadInfo
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.common.Guid
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL
import java.util.UUID

internal class BookDownloadInfoDownload(downloadRequirements: BookDownload.DownloadRequirements) {
    /**
     * Receives the outcome asynchronously; onDownloadCompleted also passes the token the
     * successful request used, which is the refreshed one after a retry and null for freely
     * available items.
     */
    interface Listener {
        fun onDownloadCompleted(downloadInfo: DownloadInfo, token: String?)

        fun onDownloadFailed(failureReason: FailureReason)
    }

    /**
     * Prefixes are read once at construction; a null prefix makes every request of that kind fail
     * with MissingMetadata instead of throwing.
     */
    private val bookPrefixUrl: URL? = downloadRequirements.urlProvider.getBookPrefixUrl()
    private val albumPrefixUrl: URL? = downloadRequirements.urlProvider.getAlbumPrefixUrl()
    private val playlistPrefixUrl: URL? = downloadRequirements.urlProvider.getPlaylistPrefixUrl()
    private val downloadFactory: UrlDownloadFactory = downloadRequirements.downloadFactory
    private val downloadQueue: IUrlDownloadQueue = downloadRequirements.downloadQueue
    private val tokenProvider: TokenProvider = downloadRequirements.tokenProvider
    private val gson: Gson = GsonProvider.getDefaultGson()

    fun downloadInfoForGuid(guid: Guid, kind: MediaKind, isFreelyAvailable: Boolean, listener: Listener) {
        // Freely available items are requested with no token; otherwise the request waits for the
        // token provider's callback and passes on whatever token it yields.
        if (isFreelyAvailable) {
            downloadInfoForGuid(guid, kind, null, listener)
        } else {
            tokenProvider.token(TokenProvider.RequestReason.NoToken(guid.uuid), TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD) { token ->
                downloadInfoForGuid(guid, kind, token, listener)
            }
        }
    }

    private fun downloadInfoForGuid(guid: Guid, kind: MediaKind, token: String?, listenerCall: Listener) {
        val urlPrefix = when (kind) {
            MediaKind.BOOK -> bookPrefixUrl
            MediaKind.ALBUM -> albumPrefixUrl
            MediaKind.PLAYLIST -> playlistPrefixUrl
        }
        if (urlPrefix == null) {
            listenerCall.onDownloadFailed(FailureReason.MissingMetadata("Missing prefix url for media kind: $kind"))
            return
        }
        // The URL is the prefix path plus one extra segment made of the guid's string form and
        // ".json"; appendPath adds the separating slash.
        val downloadUri = Uri.parse(urlPrefix.toString()).buildUpon().appendPath("${guid}.json").build()
        performDownload(URL(downloadUri.toString()), token, guid.uuid!!, false, listenerCall)
    }

    private fun performDownload(downloadUrl: URL, token: String?, contentId: UUID, checkedForAccess: Boolean, listenerCall: Listener) {
        val download = downloadFactory.downloadToMemory(downloadUrl)
        if (token != null) {
            download.setBearerToken(token)
        }
        download.setListener(object : URLDownload.Listener() {
            override fun onCompletion(urlDownload: URLDownload, success: Boolean, error: Exception?) {
                if (!success) {
                    listenerCall.onDownloadFailed(FailureReason.Network)
                    return
                }
                // 404 is checked first so it reports NotFound instead of taking the token-refresh
                // path that other 4xx statuses take.
                if (urlDownload.httpStatusCode == 404) {
                    listenerCall.onDownloadFailed(FailureReason.NotFound)
                    return
                }
                // Integer division maps e.g. 204 to 2, so any 2xx counts as success; failureReason
                // is only consulted when the status is not 2xx.
                val isSuccessfulResult = urlDownload.httpStatusCode / 100 == 2
                var failureReason: TokenProvider.RequestReason? = null
                // 403 means no entitlements for this content, and every other 4xx (e.g. 401) means
                // no access; 3xx and 5xx leave failureReason null and end as Other.
                if (urlDownload.httpStatusCode == 403) {
                    failureReason = TokenProvider.RequestReason.NoEntitlements(contentId)
                } else if (urlDownload.httpStatusCode in 400..499) {
                    failureReason = TokenProvider.RequestReason.NoAccess
                }

                if (isSuccessfulResult) {
                    val responseAsUTF8String = urlDownload.responseAsUTF8String
                    if (responseAsUTF8String.isNullOrBlank()) {
                        listenerCall.onDownloadFailed(FailureReason.MissingMetadata("Download info response JSON missing"))
                        return
                    } else {
                        // A parse error and an exception thrown by getDownloadInfo are both
                        // reported as invalid JSON.
                        val downloadInfo = try {
                            val bookPreviewResponse = gson.fromJson(responseAsUTF8String, BookDownloadInfoResponse::class.java)
                            bookPreviewResponse.getDownloadInfo()
                        } catch (e: Exception) {
                            listenerCall.onDownloadFailed(FailureReason.MissingMetadata("Download info response JSON invalid"))
                            return
                        }
                        listenerCall.onDownloadCompleted(downloadInfo, token)
                    }
                } else if (failureReason != null) {
                    // Example: a 403 on the first attempt asks for a new token with
                    // NoEntitlements(contentId). If a token arrives, the request repeats with
                    // checkedForAccess true, and a second 403 is reported without another retry,
                    // so there are at most two requests.
                    if (!checkedForAccess) {
                        checkAccess(downloadUrl, token, contentId, failureReason, listenerCall)
                    } else {
                        listenerCall.onDownloadFailed(FailureReason.fromRequestReason(failureReason))
                    }
                } else {
                    listenerCall.onDownloadFailed(FailureReason.Other)
                }
            }
        })
        downloadQueue.queueDownload(download)
    }

    private fun checkAccess(
            downloadUrl: URL,
            token: String?,
            contentId: UUID,
            requestReason: TokenProvider.RequestReason,
            listenerCall: Listener,
    ) {
        // A null token means access could not be restored, so the original reason becomes the
        // failure; otherwise the same URL is fetched again with the new token.
        tokenProvider.token(requestReason, TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD) { newToken ->
            if (newToken != null) performDownload(downloadUrl, newToken, contentId, true, listenerCall) else listenerCall.onDownloadFailed(FailureReason.fromRequestReason(requestReason))
        }
    }

    private fun checkAccess(
            requestReason: TokenProvider.RequestReason,
            completion: (Boolean, FailureReason?) -> Unit,
    ) {
        tokenProvider.token(requestReason, TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD) { newToken ->
            // Access is granted only when the token provider hands out a token for this reason
            if (newToken != null) {
                completion(true, null)
            } else {
                completion(false, FailureReason.fromRequestReason(requestReason))
            }
        }
    }
}
