/*
 * Connects the book library's favourites to UserStateService. set adds or removes a favourite with
 * a POST or DELETE to the configured favourite URL and reports whether it succeeded. refresh
 * reloads the favourites observable, and onExternalUpdate refreshes the library reading list on
 * the UI thread. activeObservable is taken from the caller and exposed unchanged.
 */
package fi.hs.android.library

import com.fenravo.android.runInUi
import fi.hs.android.common.api.UserStateService
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.async
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.api.network.pageParams
import fi.hs.android.common.network.post
import fi.hs.android.database.boa.FavouriteBooks
import fi.selbenix.booklibraryui.BookLibraryController
import info.ljungqvist.yaol.Observable
import okhttp3.CacheControl
import okhttp3.Request
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class LibraryFavouriteHandler(
    private val controller: BookLibraryController,
    override val activeObservable: Observable<Boolean>,
    favourites: Observable<out DbResult<FavouriteBooks>>,
    private val network: Network,
    private val urlUtils: UrlUtils
) : UserStateService.Handler {

    /**
     * Narrows the out-projected observable to the invariant type used by reload. The cast is
     * unchecked, and generics are erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    private val favourites: Observable<DbResult<FavouriteBooks>> =
        favourites as Observable<DbResult<FavouriteBooks>>

    override fun refresh() {
        favourites.reload(true)
    }

    /**
     * A failed save refreshes the reading list on the UI thread before successCallback receives
     * false. A successful save leaves the list as it is.
     */
    override fun set(id: String, isOn: Boolean, successCallback: (Boolean) -> Unit) {
        saveFavourite(id, isOn) {
            if (!it) {
                controller::refreshReadingList.runInUi()
            }
            successCallback(it)
        }
    }

    override fun onExternalUpdate(state: Set<String>) {
        controller::refreshReadingList.runInUi()
    }

    /**
     * Fills {id} in the favourite URL. Without a URL, the error is logged and the callback gets
     * false immediately, with no request sent.
     */
    private fun saveFavourite(id: String, isOn: Boolean, callback: (Boolean) -> Unit) {
        urlUtils.getUrlOpt(pageParams("{id}" to id)) { boa.library.saveFavourite }
            ?.let { requestFavouriteBook(it, isOn, callback) }
            ?: run {
                logger.error { "No boa library favourite urls!" }
                callback(false)
            }
    }

    /**
     * isOn true sends POST and false sends DELETE, both with FORCE_NETWORK. Only a Success
     * response reports true, and every other result reports false.
     */
    private fun requestFavouriteBook(url: FinalUrl, isOn: Boolean, callback: (Boolean) -> Unit) {
        Request.Builder()
            .finalUrl(url)
            .run {
                if (isOn) this.post() else this.delete()
            }
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
            .async(network) {
                callback(it is Network.Result.Response.Success)
            }
    }
}
