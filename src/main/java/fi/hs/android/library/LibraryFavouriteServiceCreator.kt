/*
 * Builds the favourite-books service, which keeps a set of book ids as user state, read from the
 * local database and synced through a back-end handler. Database reads are gated by an observable
 * that is true only while the library view is visible and a library endpoint is configured. The
 * service's state set, the handler and the service object all draw on the same gated database
 * observable.
 */
package fi.hs.android.library

import android.content.Context

import com.fenravo.android.extensions.noOp3
import com.fenravo.android.isNotNull
import com.fenravo.android.time.minutes

import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.LibraryFavoriteService
import fi.hs.android.common.api.UserStateService
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.getEndpoints
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.database.Database
import fi.hs.android.database.UserStateServiceImpl
import fi.hs.android.database.boa.FavouriteBooks
import fi.selbenix.booklibraryui.BookLibraryController

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

import mu.KotlinLogging

private val logger = KotlinLogging.logger { }

fun createLibraryFavouriteService(
    bookLibraryController: BookLibraryController,
    db: Database,
    network: Network,
    safe: Safe,
    unpersistedSettings: UnpersistedSettings,
    urlUtils: UrlUtils,
    context: Context,
): LibraryFavoriteService {
    // Active only while the library view is visible and a library endpoint is configured
    val isVisibleObservable =
        unpersistedSettings.libraryFragmentVisibilityObservable.map { isVisible ->
            getEndpoints(context).boa.library.isNotNull() && isVisible
        }

    // While visible, this follows the database favourites. Otherwise it switches to a constant
    // NotReady result, so the database is not followed while the view is hidden.
    val dbLibraryFavouritesObservable =
        isVisibleObservable.flatMap { isVisible ->
            return@flatMap if (isVisible) {
                // The cast is not checked at run time, and the suppression silences only the
                // compiler warning.
                @Suppress("UNCHECKED_CAST")
                (db.libraryFavourites as Observable<DbResult<FavouriteBooks>>)
            } else {
                immutableObservable(DbResult.Failure.NotReady)
            }
        }

    // Any result that is not a success, including NotReady, yields an empty set. Converting to a
    // set drops duplicates, so books [a, b, a] become {a, b}.
    val dbState = dbLibraryFavouritesObservable.map { libraryFavourites ->
        if (libraryFavourites is DbResult.Success<FavouriteBooks>) {
            libraryFavourites.value.books.toSet()
        } else {
            emptySet()
        }
    }

    // The handler gets the same gated observables, so it sees the same visible and hidden
    // switching as the state above.
    val backEndHandler =
        LibraryFavouriteHandler(
            bookLibraryController,
            isVisibleObservable,
            dbLibraryFavouritesObservable,
            network,
            urlUtils,
        )

    // The service is an anonymous subclass that passes in the foreground observable and a
    // five-minute duration.
    return object : UserStateServiceImpl<String>(
        safe,
        context,
        backEndHandler,
        dbState,
        callback(),
        unpersistedSettings.inForegroundObservable,
        5.minutes,
    ), LibraryFavoriteService {}
}

/**
 * Supplies noOp3 as the three-argument result callback for the service built above.
 */
fun callback(): (String, Boolean, UserStateService.Result) -> Unit = noOp3
