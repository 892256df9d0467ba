/*
 * Chooses which read and listen buttons a list cell shows, finding them by id under the given root
 * view. For a book entry, each button pair shows its on-disk variant when a matching state is on
 * disk, and its plain variant when the type is available but not on disk. When the type is
 * unavailable, both buttons of the pair are hidden. Playlist entries show only the plain listen
 * button, and other LibraryEntry types leave the visibility unchanged.
 */
package fi.selbenix.booklibraryui

import android.view.View

import fi.selbenix.booklibraryui.fragments.details.isBookTypeAvailable
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.playlists.PlaylistResponse

fun setBookListItemButtonStates(
    libraryEntry: LibraryEntry,
    view: View,
) {
    // This when has no else branch, so other entry subtypes leave every button as it was.
    when (libraryEntry) {
        is BookLibraryEntry -> setBookLibraryEntryItemButtonStates(
            libraryEntry = libraryEntry,
            view = view,
        )
        is PlaylistResponse -> setPlaylistItemButtonStates(view)
    }
}

private fun setBookLibraryEntryItemButtonStates(
    libraryEntry: BookLibraryEntry,
    view: View,
) {
    val readDiskButton = view.findViewById<View>(R.id.bookListReadDiskButton)
    val readButton = view.findViewById<View>(R.id.bookListReadButton)

    val epubExists = isBookTypeAvailable(BookType.EPUB, libraryEntry)
    val editionExists = isBookTypeAvailable(BookType.EDITION, libraryEntry)

    when {
        // EPUB and EDITION share one pair of read buttons, and either one being available enables
        // the pair.
        epubExists || editionExists -> {
            when {
                // Both states are checked whichever type is available, so either one on disk picks
                // the disk button.
                BookLibraryEntry.isOnDisk(libraryEntry.epubState) ||
                    BookLibraryEntry.isOnDisk(libraryEntry.editionState) -> {
                    readDiskButton.visibility = View.VISIBLE
                    readButton.visibility = View.GONE
                }
                else -> {
                    readDiskButton.visibility = View.GONE
                    readButton.visibility = View.VISIBLE
                }
            }
        }
        else -> {
            readDiskButton.visibility = View.GONE
            readButton.visibility = View.GONE
        }
    }

    val listenDiskButton = view.findViewById<View>(R.id.bookListListenDiskButton)
    val listenButton = view.findViewById<View>(R.id.bookListListenButton)

    // The audiobook buttons follow the same three-way rule, using only the audiobook state.
    val audiobookExists = isBookTypeAvailable(BookType.AUDIOBOOK, libraryEntry)
    when {
        audiobookExists -> {
            when {
                BookLibraryEntry.isOnDisk(libraryEntry.audiobookState) -> {
                    listenDiskButton.visibility = View.VISIBLE
                    listenButton.visibility = View.GONE
                }
                else -> {
                    listenDiskButton.visibility = View.GONE
                    listenButton.visibility = View.VISIBLE
                }
            }
        }
        else -> {
            listenDiskButton.visibility = View.GONE
            listenButton.visibility = View.GONE
        }
    }
}

private fun setPlaylistItemButtonStates(
    view: View,
) {
    // Playlists hide both read buttons and the disk listen button, leaving only the plain listen
    // button visible.
    val readDiskButton = view.findViewById<View>(R.id.bookListReadDiskButton)
    readDiskButton.visibility = View.GONE
    val readButton = view.findViewById<View>(R.id.bookListReadButton)
    readButton.visibility = View.GONE

    val listenDiskButton = view.findViewById<View>(R.id.bookListListenDiskButton)
    listenDiskButton.visibility = View.GONE
    val listenButton = view.findViewById<View>(R.id.bookListListenButton)
    listenButton.visibility = View.VISIBLE
}
