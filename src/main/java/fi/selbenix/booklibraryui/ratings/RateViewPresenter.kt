/*
 * Shows a single-choice dialog of one to five stars with the current rating checked, sends the
 * tapped rating through the ratings provider, and on success logs an analytics event and tells
 * library listeners to update.
 */
package fi.selbenix.booklibraryui.ratings

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.shared.TokenProvider

/** Lets the user rate a book (1..5 stars) and saves the rating through the ratings provider. */
internal class RateViewPresenter(
    private val ratingsProvider: RatingsProvider,
    private val bookGuid: Guid,
    private val bookEventLogger: BookEventLogger?,
    private val tokenProvider: TokenProvider
) {
    fun present(activity: Activity?, currentRating: Double?) {
        activity ?: return
        val choices = (1..5).map { "★".repeat(it) }.toTypedArray()
        // The rating is truncated: 3.7 checks index 2 (three stars), and no rating gives -1, so
        // nothing is checked.
        val checked = currentRating?.toInt()?.minus(1) ?: -1
        try {
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.booklibraryui_detail_secondary_rate_unselected))
                .setSingleChoiceItems(choices, checked) { dialog, which ->
                    dialog.dismiss()
                    // which is the 0-based row, so row 0 becomes rating 1.
                    val rating = which + 1
                    ratingsProvider.rate(bookGuid, rating) { ok ->
                        if (ok) {
                            bookEventLogger?.logEvent("Did rate book", bookGuid, attributes = mapOf("Rating" to rating.toString()))
                            // Listeners are told through BookLibraryHolder so that views redraw
                            // with the rating the provider has just stored.
                            fi.selbenix.booklibraryui.BookLibraryHolder.bookLibrary?.let { library -> fi.selbenix.booklibraryui.BookLibraryHolder.notifyListenersOnLibraryUpdated(library) }
                        } else {
                            Log.warn { "Rating was not saved" }
                        }
                    }
                }
                .setNegativeButton(activity.getString(R.string.booklibraryui_delete_books_alert_cancel), null)
                .show()
        } catch (e: Exception) {
            // If building or showing the dialog throws, the exception is logged and no dialog
            // appears.
            Log.error(e)
        }
    }
}
