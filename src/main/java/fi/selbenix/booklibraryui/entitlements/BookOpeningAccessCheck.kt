package fi.selbenix.booklibraryui.entitlements

import android.net.Uri
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.interfaces.IUrlDownloadQueue
import fi.selbenix.common.interfaces.UrlDownloadFactory
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

/**
 * Asks the server whether the user may open a book: the book's info (book, album or playlist
 * prefix URL + "<guid>.json") is requested with the user's token and the answer's status decides
 * (BookOpeningAccessCheckDownloadListener). Free books, and books whose kind has no prefix URL,
 * are allowed without asking; without a network the opening is denied.
 */
class BookOpeningAccessCheck(
    private val downloadFactory: UrlDownloadFactory,
    private val downloadQueue: IUrlDownloadQueue,
    private val networkStateProvider: NetworkStateProvider,
    private val appconfigStore: AppconfigStore
) {
    fun checkAccess(book: Book, token: String?, completion: (BookOpeningPolicy) -> Unit) {
        if (book.isFree) {
            completion(BookOpeningPolicy.ALLOW)
            return
        }
        if (token == null) {
            completion(BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NO_TOKEN))
            return
        }
        if (!networkStateProvider.isInternetConnectionAvailable) {
            completion(BookOpeningPolicy.deny(BookOpeningPolicy.DenialReason.NETWORK_ERROR))
            return
        }
        val appconfig = appconfigStore.appconfig
        val prefix = when (book.kind) {
            MediaKind.ALBUM -> appconfig?.albumPrefixUrl
            MediaKind.PLAYLIST -> appconfig?.playlistPrefixUrl
            else -> appconfig?.bookPrefixUrl
        }
        if (prefix == null) {
            completion(BookOpeningPolicy.ALLOW)
            return
        }
        val url = URL(Uri.parse(prefix.toString()).buildUpon().appendPath("${book.guid}.json").build().toString())
        val download = downloadFactory.downloadToMemory(url)
        download.requestMethod = URLDownload.RequestMethod.GET
        download.setBearerToken(token)
        download.setListener(BookOpeningAccessCheckDownloadListener(completion))
        downloadQueue.queueDownload(download)
    }
}
