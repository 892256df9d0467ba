/*
 * Builds a dialog of actions for one library entry and reports the user's choice to a Listener.
 * The actions are download or delete for each available format, plus marking the book read or
 * unread. show inflates one row per available BookType, and a read-state row when isCompleted is
 * known, giving each row a fixed view id. It then keeps the content view and calls update, which
 * sets every row's icon, title and click action from the entry's states. update can be called
 * again while the dialog is open to refresh rows in place. The dialog field is cleared only
 * through the cancel path, which also notifies and drops the listener, so only one dialog is shown
 * at a time.
 */
package fi.selbenix.booklibraryui.controllers

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookActionsMenuItemBinding
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.fragments.details.isBookTypeAvailable
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.common.Log

// View ids of the menu items, used to find them again on update
private const val ITEM_ID_AUDIOBOOK = 1
private const val ITEM_ID_EPUB = 2
private const val ITEM_ID_EDITION = 3
private const val ITEM_ID_MARK_AS_READ = 4

internal class BookActionsMenuController(listener: Listener) {
    /**
     * DOWNLOAD and DELETE are reported through onDidClickItem together with a BookType, while
     * MARK_AS_READ and MARK_AS_UNREAD go through onDidClickMarkAsRead.
     */
    enum class Action {
        DOWNLOAD,
        DELETE,
        MARK_AS_READ,
        MARK_AS_UNREAD,
    }

    /**
     * Nulled once the dialog is cancelled, so any later clicks or closes reach no one.
     */
    private var listener: Listener? = listener
    private var dialog: AlertDialog? = null
    /**
     * Kept so that update can find rows by their fixed ids. It is not cleared when the dialog
     * closes.
     */
    private var contentView: LinearLayout? = null

    interface Listener {
        fun onDidCloseDialog()
        fun onDidClickItem(bookType: BookType, action: Action)
        fun onDidClickMarkAsRead(action: Action)
    }

    @SuppressLint("InflateParams")
    fun show(activity: Activity, libraryEntry: BookLibraryEntry, isCompleted: Boolean?) {
        // While a dialog is open, any further show call is ignored, even for a different entry.
        if (dialog != null) {
            Log.debug { "Already showing dialog" }
            return
        }

        val inflater = activity.layoutInflater

        // Inflated with no parent, because the view becomes the dialog's content and gets its
        // layout params there.
        val contentView =
            inflater.inflate(R.layout.booklibraryui_book_actions_menu, null) as LinearLayout

        // Rows are added in a fixed order: audiobook, epub, edition, then read state. Each format
        // row is added only if isBookTypeAvailable reports that type for this entry.
        if (isBookTypeAvailable(BookType.AUDIOBOOK, libraryEntry)) {
            BooklibraryuiBookActionsMenuItemBinding.inflate(inflater, null, false).let { view ->
                view.booklibraryuiBookActionsMenuItemIcon.setImageResource(
                    R.drawable.booklibraryui_book_actions_download_audiobook,
                )
                view.root.id = ITEM_ID_AUDIOBOOK
                contentView.addView(view.root)
            }
        }

        if (isBookTypeAvailable(BookType.EPUB, libraryEntry)) {
            BooklibraryuiBookActionsMenuItemBinding.inflate(inflater, null, false).let { view ->
                view.booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_download_epub)
                view.root.id = ITEM_ID_EPUB
                contentView.addView(view.root)
            }
        }

        if (isBookTypeAvailable(BookType.EDITION, libraryEntry)) {
            // The edition row starts with the epub download icon, and update later sets its icon
            // to match the edition state.
            BooklibraryuiBookActionsMenuItemBinding.inflate(inflater, null, false).let { view ->
                view.booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_download_epub)
                view.root.id = ITEM_ID_EDITION
                contentView.addView(view.root)
            }
        }

        // A null isCompleted means the read state is unknown, so no row is added. Both true and
        // false add the row, and update then picks its direction.
        if (isCompleted != null) {
            BooklibraryuiBookActionsMenuItemBinding.inflate(inflater, null, false).let { view ->
                view.booklibraryuiBookActionsMenuItemIcon.setImageResource(R.drawable.booklibraryui_book_actions_mark_as_read)
                view.root.id = ITEM_ID_MARK_AS_READ
                contentView.addView(view.root)
            }
        }

        this.contentView = contentView

        // Freshly inflated rows have only an icon, so update must run before showing to give them
        // titles and click listeners.
        update(libraryEntry, isCompleted)

        // Only cancelling (back press or touching outside) runs onDidCloseDialog. Closing the
        // dialog by any other path leaves the dialog field set.
        dialog = AlertDialog.Builder(activity)
            .setView(contentView)
            .setOnCancelListener { onDidCloseDialog() }
            .create()?.also {
                it.show()
            }
    }

    fun update(libraryEntry: BookLibraryEntry, isCompleted: Boolean?) {
        // Does nothing if show has never built the content.
        val contentView = contentView ?: return

        // findViewById returns null for a row that show did not add, so a type the entry lacks is
        // skipped.
        contentView.findViewById<View>(ITEM_ID_AUDIOBOOK)?.let { view ->
            updateBookItem(
                view,
                libraryEntry.audiobookState,
                BookType.AUDIOBOOK,
                when (libraryEntry.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_delete_audiobook
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_delete_album
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_delete_playlist
                },
                when (libraryEntry.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_delete_audiobook_partial
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_delete_album_partial
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_delete_playlist_partial
                },
                R.drawable.booklibraryui_book_actions_download_audiobook,
                when (libraryEntry.kind) {
                    MediaKind.BOOK -> R.string.booklibraryui_book_actions_download_audiobook
                    MediaKind.ALBUM -> R.string.booklibraryui_book_actions_download_album
                    MediaKind.PLAYLIST -> R.string.booklibraryui_book_actions_download_playlist
                },
            )
        }

        contentView.findViewById<View>(ITEM_ID_EPUB)?.let { view ->
            updateBookItem(
                view,
                libraryEntry.epubState,
                BookType.EPUB,
                R.string.booklibraryui_book_actions_delete_epub,
                R.string.booklibraryui_book_actions_delete_epub_partial,
                R.drawable.booklibraryui_book_actions_download_epub,
                R.string.booklibraryui_book_actions_download_epub,
            )
        }

        contentView.findViewById<View>(ITEM_ID_EDITION)?.let { view ->
            updateBookItem(
                view,
                libraryEntry.editionState,
                BookType.EDITION,
                R.string.booklibraryui_book_actions_delete_edition,
                R.string.booklibraryui_book_actions_delete_edition_partial,
                R.drawable.booklibraryui_book_actions_download_epub,
                R.string.booklibraryui_book_actions_download_edition,
            )
        }

        contentView.findViewById<View>(ITEM_ID_MARK_AS_READ)?.let { view ->
            val resources = contentView.resources

            val title: String
            val action: Action
            val icon: Int

            // true offers MARK_AS_UNREAD, while false or null offers MARK_AS_READ. For example, a
            // row built with false that then gets update(entry, true) switches to the unread text,
            // icon and action.
            if (isCompleted == true) {
                title = resources.getString(R.string.booklibraryui_book_actions_mark_as_unread)
                action = Action.MARK_AS_UNREAD
                icon = R.drawable.booklibraryui_book_actions_mark_as_unread
            } else {
                title = resources.getString(R.string.booklibraryui_book_actions_mark_as_read)
                action = Action.MARK_AS_READ
                icon = R.drawable.booklibraryui_book_actions_mark_as_read
            }

            updateBookItemTitle(view).text = title
            updateBookItemIcon(view).setImageResource(icon)
            view.setOnClickListener { onDidClickMarkAsRead(action) }
        }
    }

    /**
     * Returns the title TextView inside a menu row.
     */
    private fun updateBookItemTitle(view: View): TextView =
        view.findViewById(R.id.booklibraryui_book_actions_menu_item_title)

    /**
     * Returns the icon ImageView inside a menu row.
     */
    private fun updateBookItemIcon(view: View): ImageView =
        view.findViewById(R.id.booklibraryui_book_actions_menu_item_icon)

    private fun updateBookItem(
        view: View,
        state: BookLibraryEntry.State,
        type: BookType,
        deleteStringId: Int,
        deletePartialStringId: Int,
        downloadIconId: Int,
        downloadStringId: Int,
    ) {
        // Both fully downloaded and in-progress or partial states offer DELETE, differing only in
        // the text. UNDOWNLOADED and NOT_CREATED offer DOWNLOAD with the type-specific icon and
        // text. Any other state leaves the row's previous icon, text and listener untouched.
        when (state) {
            BookLibraryEntry.State.DOWNLOADED -> {
                updateBookItemIcon(view).setImageResource(R.drawable.booklibraryui_book_actions_download_delete)
                updateBookItemTitle(view).setText(deleteStringId)
                view.setOnClickListener { onDidClickItem(type, Action.DELETE) }
            }
            BookLibraryEntry.State.PARTIALLY_DOWNLOADED,
            BookLibraryEntry.State.DOWNLOADING,
            -> {
                updateBookItemIcon(view).setImageResource(R.drawable.booklibraryui_book_actions_download_delete)
                updateBookItemTitle(view).setText(deletePartialStringId)
                view.setOnClickListener { onDidClickItem(type, Action.DELETE) }
            }
            BookLibraryEntry.State.UNDOWNLOADED, BookLibraryEntry.State.NOT_CREATED -> {
                updateBookItemIcon(view).setImageResource(downloadIconId)
                updateBookItemTitle(view).setText(downloadStringId)
                view.setOnClickListener { onDidClickItem(type, Action.DOWNLOAD) }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Clearing dialog lets a later show build a new one. The listener is notified before it is
     * dropped.
     */
    private fun onDidCloseDialog() {
        dialog = null
        listener?.onDidCloseDialog()
        listener = null
    }

    private fun onDidClickItem(type: BookType, action: Action) {
        listener?.onDidClickItem(type, action)
    }

    private fun onDidClickMarkAsRead(action: Action) {
        listener?.onDidClickMarkAsRead(action)
    }
}
