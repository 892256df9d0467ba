/*
 * Decides whether a book may open by refining the policy the book library proposes with the user's
 * entitlements and saved weekly book. The weekly book entry loads from the database only for users
 * who have weekly access but no library access while the library fragment is visible.
 * onWillOpenBook reads the entry's current value, and it may show dialogs or save a new weekly
 * book over the network. A successful save reloads the entry, so later decisions see the new book.
 * Decisions go back through the callback, and download starts and failures go to Analytics.
 */
package fi.hs.android.library

import android.annotation.SuppressLint
import com.fenravo.android.readOnlyProperty
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.async
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.api.network.pageParams
import fi.hs.android.common.network.post
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.database.Database
import fi.hs.android.database.boa.WeeklyBook
import fi.selbenix.booklibraryui.BookOpening
import fi.selbenix.booklibraryui.BookOpeningPolicy
import fi.selbenix.booklibraryui.BookOpeningPolicy.ALLOW
import fi.selbenix.booklibraryui.BookOpeningPolicy.DENY
import fi.selbenix.booklibraryui.BookOpeningPolicy.DenialReason.DENIED_BY_HOST
import fi.selbenix.booklibraryui.BookOpeningPolicy.DenialReason.NETWORK_ERROR
import fi.selbenix.booklibraryui.BookOpeningPolicy.DenialReason.NO_ACCESS
import fi.selbenix.booklibraryui.BookOpeningPolicy.DenialReason.NO_ENTITLEMENTS
import fi.selbenix.booklibraryui.BookOpeningPolicy.DenialReason.NO_TOKEN
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.library.Book
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import mu.KotlinLogging
import okhttp3.CacheControl
import okhttp3.Request

private val logger = KotlinLogging.logger {}

/**
 * Matches when any list name equals weeklybook, ignoring case. For example, a list named
 * "WeeklyBook" matches.
 */
@SuppressLint("DefaultLocale")
internal fun Book.isWeeklyBook(): Boolean = bookListNames
    .map { it.lowercase() }
    .contains("weeklybook")

class LibraryBookOpening(
    private val db: Database,
    private val analytics: Analytics,
    private val safeDialogs: SafeDialogs,
    userEntitlements: UserEntitlements,
    unpersistedSettings: UnpersistedSettings,
    private val network: Network,
    private val urlUtils: UrlUtils,
) : BookOpening {

    private val canAccessLibrary: Boolean by readOnlyProperty(userEntitlements::canAccessLibrary)

    // The joined flag is true only when weekly access is on, library access is off and the
    // fragment is visible. Users with library access therefore never load a weekly book here.
    // Every other case yields NoDataError.
    internal val weeklyBookEntry: Observable<DbResult<WeeklyBook>> = userEntitlements.canAccessWeeklyBookObservable
        .join(userEntitlements.canAccessLibraryObservable, unpersistedSettings.libraryFragmentVisibilityObservable) { weekly, library, visible -> weekly && !library && visible }
        .flatMap {
            if (it) {
                db.libraryWeeklyBook
            } else {
                immutableObservable(DbResult.Failure.NoDataError {})
            }
        }

    // The lambda supplies null for results it does not map, and the branches below treat a null
    // value as an error fetching the weekly book.
    private val weeklyBook = weeklyBookEntry.observable { null }

    // The callback may run later, after a dialog answer. It is not called at all for DENY with a
    // null denial reason.
    override fun onWillOpenBook(book: Book, currentPolicy: BookOpeningPolicy, callback: (BookOpeningPolicy) -> Unit) {
        logger.info { "onWillOpenBook $book $currentPolicy" }

        when (currentPolicy) {
            ALLOW -> {
                // With library access, ALLOW passes through unchanged, and the weekly book checks
                // apply only to users without it.
                if (canAccessLibrary) {
                    callback(currentPolicy)
                } else if (book.isWeeklyBook()) {
                    // A user without weekly access gets a NoDataError entry and a null value. That
                    // case falls to the run branch below, so the weekly book opens.
                    weeklyBook.value?.let { weeklyBook ->
                        when (weeklyBook.bookId) {

                            // if there's no active weekly book, save this book as the user's weekly book
                            null -> {
                                logger.debug { "User is allowed to access weekly book, but does not have one currently -> save weekly book and ALLOW" }
                                // The save runs in the background, and the callback allows the
                                // book without waiting for the request to finish.
                                saveWeeklyBook(book.guid.toString())
                                callback(currentPolicy)
                            }

                            // The saved id is a string, so it is compared against the guid's
                            // string form.
                            book.guid.toString() -> {
                                logger.debug { "User is allowed to access weekly book and this is users current weekly book -> ALLOW" }
                                callback(currentPolicy)
                            }

                            // if there's an existing weekly book, ask if the user wants to replace it with this one
                            else -> {
                                logger.debug { "User is allowed to access weekly book, but this is not user's current weekly book -> ask if user wants to change" }
                                // The decision waits for the dialog. Confirming replaces the saved
                                // weekly book and allows the book, while cancelling logs
                                // user-cancelled and denies it with DENIED_BY_HOST.
                                safeDialogs.showChangeWeeklyBookDialog { positive ->
                                    when {
                                        positive -> {
                                            saveWeeklyBook(book.guid.toString())
                                            callback(currentPolicy)
                                        }

                                        !positive -> {
                                            analyticsDownloadFailed(book, "user-cancelled")
                                            callback(BookOpeningPolicy.deny(DENIED_BY_HOST))
                                        }
                                    }
                                }
                            }
                        }
                    } ?: run {
                        // network or other error, allow
                        logger.debug { "User is allowed to access weekly book, but an error happened when fetching current weekly book -> ALLOW" }
                        callback(currentPolicy)
                    }
                } else {
                    callback(currentPolicy)
                }
            }

            DENY -> {
                // Some denials are reversed here. NO_ENTITLEMENTS can become ALLOW for the user's
                // own weekly book or an unknown weekly book, and NETWORK_ERROR always becomes
                // ALLOW.
                when (currentPolicy.denialReason) {

                    NO_ACCESS -> {
                        logger.debug { "Invalid token -> DENY" }
                        analytics.sendEvent("internals", "library-book-opening-no-access")
                        // The denial passes through after the error dialog and an internals event.
                        safeDialogs.showErrorDialog()
                        callback(currentPolicy)
                    }

                    NO_TOKEN -> {
                        logger.debug { "User is not logged in -> DENY" }
                        analyticsDownloadFailed(book, "not-entitled")
                        // Not being logged in counts as not-entitled in the failure analytics.
                        safeDialogs.showLoginRequiredDialog()
                        callback(currentPolicy)
                    }

                    NO_ENTITLEMENTS -> {
                        // Worked case: if the saved bookId equals this book's guid string, ALLOW
                        // replaces the NO_ENTITLEMENTS denial.
                        weeklyBook.value?.let { weeklyBook ->
                            when {

                                // if user is trying to open their existing weekly book, allow
                                weeklyBook.bookId == book.guid.toString() -> {
                                    logger.debug { "This is user's current weekly book -> ALLOW" }
                                    callback(ALLOW)
                                }

                                book.isWeeklyBook() -> {
                                    logger.debug { "User has no library or weekly book rights and is trying to open weekly book -> DENY" }
                                    analyticsDownloadFailed(book, "not-entitled")
                                    // A weekly book the user cannot claim gets a different dialog
                                    // from the one shown for a normal book.
                                    safeDialogs.showDigiRequiredDialog(false)
                                    callback(currentPolicy)
                                }

                                else -> {
                                    logger.debug { "User has no library or weekly book rights and tries to open normal book -> DENY" }
                                    analyticsDownloadFailed(book, "not-entitled")
                                    safeDialogs.showLibraryRightsRequiredDialog()
                                    callback(currentPolicy)
                                }
                            }
                        } ?: run {
                            logger.debug { "User is denied access to book, but an error happened when fetching current weekly book and it's not known if this is user's current weekly book -> ALLOW" }
                            // The weekly book value is unknown, so the check fails open rather
                            // than risk denying the user's own weekly book.
                            callback(ALLOW)
                        }
                    }

                    NETWORK_ERROR -> {
                        logger.debug { "Access check couldn't be performed due to network error -> ALLOW" }
                        callback(ALLOW)
                    }

                    DENIED_BY_HOST -> {
                        analytics.sendEvent("internals", "library-book-opening-denied-by-host")
                        callback(currentPolicy)
                    }

                    // No denial reason: no dialog, no analytics and no callback.
                    null -> {}
                }
            }
        }
    }

    // Only the start of a download is reported, split by media type.
    override fun onDidOpenBook(book: Book, mediaType: BookType) {
        analyticsDownloadStarted(book, mediaType)
    }


    private fun analyticsDownloadStarted(book: Book, type: BookType) {
        // AUDIOBOOK gets its own label, and every other BookType shares the book label.
        val labelDownloadStarted = if (type == BookType.AUDIOBOOK) "äänikirja-lataus-aloitettu" else "kirja-lataus-aloitettu"
        analytics.sendEvent("hskirjasto", labelDownloadStarted, book.title)
    }

    // reason is either "user-cancelled" or "not-entitled" and is sent between the label and the
    // title.
    private fun analyticsDownloadFailed(book: Book, reason: String) {
        analytics.sendEvent(
            "hskirjasto",
            "kirja-lataus-epäonnistui",
            reason,
            book.title
        )
    }


    // Fills the {id} placeholder in the weekly book save URL. When getUrlOpt returns null, no
    // request is sent and nothing is reported.
    private fun saveWeeklyBook(bookId: String) {
        urlUtils.getUrlOpt(
            pageParams(
                "{id}" to bookId
            )
        ) { boa.library?.saveWeeklyBook }
            ?.also { saveWeeklyBookRequest(it) }
    }

    // POST with FORCE_NETWORK, bypassing the HTTP cache. A success reloads weeklyBookEntry, so
    // weeklyBook.value picks up the new id for later openings, while any other result is ignored.
    private fun saveWeeklyBookRequest(saveWeeklyBookUrl: FinalUrl) {
        Request.Builder()
            .finalUrl(saveWeeklyBookUrl)
            .post()
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()
            .async(network) { result ->
                if (result is Network.Result.Response.Success) {
                    weeklyBookEntry.reload(true)
                }
            }
    }
}
