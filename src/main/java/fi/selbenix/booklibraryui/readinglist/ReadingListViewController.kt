/*
 * Drives a reading-list toggle for one library entry. The container shows as selected, with
 * matching text, when the entry is in the reading list or anything of it is fully downloaded. A
 * tap is refused with a toast when the resource flag requires login and tokenProvider has no
 * token. Otherwise a selected entry asks for confirmation before removal, and an unselected one is
 * added.
 */
package fi.selbenix.booklibraryui.readinglist

import fi.selbenix.booklibraryui.hasToken
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.shared.TokenProvider

class ReadingListViewController(
    private val secondaryReadingListContainer: ViewGroup,
    private val secondaryText: TextView,
    private val libraryEntry: BookLibraryEntry,
    private val tokenProvider: TokenProvider
) {
    private val readingListController = Provider.readingListController
    private val resources = secondaryText.context.resources
    private val readingListRequiresLogin =
        resources.getBoolean(R.bool.booklibraryui_reading_list_requires_login)

    init {
        secondaryReadingListContainer.setOnClickListener {
            // Checked on every tap, so signing in later enables the toggle without rebuilding this
            // controller.
            if (readingListRequiresLogin && !tokenProvider.hasToken) {
                Toast.makeText(secondaryReadingListContainer.context, R.string.booklibraryui_detail_reading_list_not_logged_in, Toast.LENGTH_SHORT).show()
            }
            else {
                toggleReadingListMembership()
            }
        }
        // Sets the initial state once the click listener is in place.
        update()
    }

    fun update() {
        readingListController.get {
            val inReadingList = it.readingListContainsGuid(libraryEntry.guid)
            val downloaded = libraryEntry.isAnythingFullyDownloaded
            if (inReadingList || downloaded) {
                secondaryReadingListContainer.isSelected = true
                secondaryText.text = resources.getString(R.string.booklibraryui_detail_secondary_reading_list_selected)
            }
            else {
                secondaryReadingListContainer.isSelected = false
                secondaryText.text = resources.getString(R.string.booklibraryui_detail_secondary_reading_list_unselected)
            }
        }
    }

    private fun toggleReadingListMembership() {
        val context = secondaryReadingListContainer.context
        readingListController.get {
            val inReadingList = it.readingListContainsGuid(libraryEntry.guid)
            val downloaded = libraryEntry.isAnythingFullyDownloaded
            // Same condition as update, so the dialog appears when the container shows as
            // selected.
            if (inReadingList || downloaded) {
                AlertDialog.Builder(context).setMessage(context.getString(R.string.booklibraryui_delete_book_alert_message))
                    .setPositiveButton(context.getString(R.string.booklibraryui_delete_book_alert_delete)) { _, _ ->
                        if (inReadingList) {
                            // Removal through the controller also deletes the book from its
                            // library.
                            it.removeFromReadingList(libraryEntry.guid)
                        } else {
                            // Not listed but downloaded: only the entry itself is deleted.
                            libraryEntry.delete()
                        }
                    }
                    .setNegativeButton(context.getString(R.string.booklibraryui_delete_books_alert_cancel)) { _, _ -> }
                    .create()
                    .show()
            } else {
                // Neither listed nor downloaded: added with no confirmation.
                it.addToReadingList(libraryEntry.guid)
            }
        }
    }
}
