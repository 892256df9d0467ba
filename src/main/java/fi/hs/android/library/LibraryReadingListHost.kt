/*
 * Builds the ReadingListHost that keeps the book library's reading list in step with a favorite
 * service, but only for users who are logged in or anonymous. readingList turns the service's
 * stored ids into Guids. onDidUpdateReadingList writes the whole list back, then sends one
 * analytics event per added and per removed guid, found by diffing against the previous list.
 * Other users see an empty list and a placeholder whose button opens direct login, and their
 * updates only raise a login-required dialog.
 */
package fi.hs.android.library

import android.content.Context
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.LibraryFavoriteService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.database.Database
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.model.ReadingList
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.model.ReadingListHost.EmptyListPlaceholderStrings
import fi.selbenix.common.Guid

fun readingListHost(
    analytics: Analytics,
    bookLibraryController: BookLibraryController,
    db: Database,
    safeDialogs: SafeDialogs,
    safeLoginManager: SafeLoginManager,
    network: Network,
    safe: Safe,
    unpersistedSettings: UnpersistedSettings,
    urlUtils: UrlUtils,
    context: Context
): ReadingListHost = object : ReadingListHost {

    // Created once per host object, from the same controller, and shared by readingList and
    // onDidUpdateReadingList.
    private val favoriteService: LibraryFavoriteService = createLibraryFavouriteService(
        bookLibraryController = bookLibraryController,
        db = db,
        network = network,
        safe = safe,
        unpersistedSettings = unpersistedSettings,
        urlUtils = urlUtils,
        context = context
    )

    // The login check runs on every call, so the placeholder follows login changes without
    // rebuilding the host.
    override fun emptyListPlaceholder(): EmptyListPlaceholderStrings? =
        if (safe.isLoggedInOrIsAnonymousUser) {
            EmptyListPlaceholderStrings(
                description = context.getString(R.string.libraryEmptyReadingListDescriptionLoggedIn),
                buttonTitleOrNull = null
            )
        } else {
            EmptyListPlaceholderStrings(
                description = context.getString(R.string.libraryEmptyReadingListDescriptionNotLoggedIn),
                buttonTitleOrNull = context.getString(R.string.libraryEmptyReadingListButtonNotLoggedIn)
            )
        }

    // Only the logged-out placeholder supplies a button title, and this opens the direct login
    // view for it.
    override fun onEmptyListPlaceholderButtonClicked() =
        safeLoginManager.openLogin(context, SafeViewType.DirectLogin)

    override fun readingList(): ReadingList =
        if (safe.isLoggedInOrIsAnonymousUser) {
            ReadingList(
                null,
                favoriteService.state.asSequence().mapNotNull {
                    Guid.newGuid(it)
                }.toList()
            )
        } else {
            ReadingList(emptyList())
        }

    override fun onDidUpdateReadingList(list: ReadingList, previousState: ReadingList?) {
        if (safe.isLoggedInOrIsAnonymousUser) {
            // The full set replaces what the service stores, and toSet drops duplicate guids.
            favoriteService.set(list.bookGuids.map { it.toString() }.toSet())

            // Example: previous [A, B] and new [B, C] give added [C] and removed [A]. A null
            // previous state makes every guid count as added and sends no removal events.
            val added =
                list.bookGuids - (previousState?.bookGuids ?: emptyList())
            added.forEach { analytics.sendEvent("hskirjasto", "lisää-lukulistalle", it.toString()) }

            previousState?.bookGuids?.minus(list.bookGuids)?.forEach {
                analytics.sendEvent("hskirjasto", "poista-lukulistalta", it.toString())
            }
        } else {
            // The change is not stored, so the service state stays as it was.
            safeDialogs.showLoginRequiredDialog()
        }
    }
}
