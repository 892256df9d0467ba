/*
 * Supplies the weekly book badge shown on book covers. The weekly book is read from the database
 * only while the user has weekly access and the library fragment is visible, and is otherwise
 * NoUrl. overlayForBookCover turns the current value into a title and a days-left text for the
 * matching book in the listed cover types. Other books or types, missing data and passed expiry
 * all give no overlay.
 */
package fi.hs.android.library

import android.content.Context
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.milliseconds
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.database.Database
import fi.hs.android.database.boa.WeeklyBook
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookCoverOverlayProvider.Type
import fi.selbenix.common.Guid
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

/**
 * Only these cover types show the overlay, and any other Type gets null.
 */
private val coverOverlayTypes = listOf(
    Type.FEATURED_BOOK_LIST_ITEM,
    Type.LIBRARY_LIST_ITEM,
    Type.BOOK_DETAILS,
    Type.FEATURED_BOOK
)

internal fun coverOverlayProvider(
    context: Context,
    db: Database,
    userEntitlements: UserEntitlements,
    unpersistedSettings: UnpersistedSettings
) = object : BookCoverOverlayProvider {

    private val weeklyBook: Observable<DbResult<WeeklyBook>> =
        userEntitlements.canAccessWeeklyBookObservable
            .join(unpersistedSettings.libraryFragmentVisibilityObservable) { a, b -> a && b }
            .flatMap { visible ->
                if (visible) (db.getLibraryWeeklyBook())
                else immutableObservable<DbResult<WeeklyBook>>(DbResult.Failure.NoUrl)
            }

    override fun overlayForBookCover(guid: Guid, type: Type): BookCoverOverlayProvider.Description? {
        // toOption drops failed results, so a missing or unloaded weekly book gives null.
        return toOption(weeklyBook.value)?.let { weeklyBook: WeeklyBook ->

            val id = weeklyBook.bookId
            val expires = weeklyBook.expires
            // A missing id, a missing expiry or an expiry of zero counts as no active weekly book.
            if (id == null || expires == null || expires.toLong() == 0L) {
                null
            } else if (
                guid == Guid.newGuid(id)
                && type in coverOverlayTypes
            ) {
                // Negative time left means the book has expired and gets no overlay. Otherwise the
                // remaining duration is shown as a whole number of days.
                weeklyBook.millisLeft
                    .takeIf { it.value >= 0 }
                    ?.let { left ->
                        BookCoverOverlayProvider.Description(title, description(left.toDays.toInt()))
                    }
            } else {
                null
            }
        }
    }

    // Milliseconds from now until expires. A missing expires becomes 0, a case overlayForBookCover
    // already excludes.
    private val WeeklyBook.millisLeft: Duration
        get() = Timestamp.AbsoluteTime.now()
            .untilMs(Timestamp.AbsoluteTime.create(expires?.toLong() ?: 0L))
            .milliseconds

    private val title: String
        get() = context.getString(R.string.libraryWeeklyBookCoverTitle)

    // The same count both selects the plural form and fills in the formatted number.
    private fun description(interval: Int) =
        context.resources.getQuantityString(R.plurals.libraryWeeklyBookCoverDescriptionTimeLeft, interval)
            .format(interval)
}
