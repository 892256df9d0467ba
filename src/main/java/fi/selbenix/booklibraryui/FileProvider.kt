/*
 * Builds the paths of the library's persisted feed, ratings, reading-list, read-books-list,
 * position sync state and playlist storage inside a caller-supplied directory. Each name is
 * prefixed with the app's package name, which keeps names distinct between packages using the same
 * directory.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import java.io.File

object FileProvider {
    fun libraryContentFeedFile(context: Context, dir: File): File {
        // For a package named com.example.app this gives
        // dir/com.example.app.booklibraryui_feed.json; only the path is built, nothing is created
        // on disk.
        return File(dir, "${context.packageName}.booklibraryui_feed.json")
    }

    fun ratingsFeedFile(context: Context, dir: File): File {
        return File(dir, "${context.packageName}.booklibraryui_ratings.json")
    }

    fun userRatingsFeedFile(context: Context, dir: File): File {
        return File(dir, "${context.packageName}.booklibraryui_user_ratings.json")
    }

    fun readingListEventsFile(context: Context, dir: File): File {
        return File(dir, "${context.packageName}.booklibraryui_reading_list_events.json")
    }
    fun readingListItemsFile(context: Context, dir: File): File {
        return File(dir, "${context.packageName}.booklibraryui_reading_list_items.json")
    }
    fun readingPositionStateFile(context: Context, dir: File): File {
        return File(dir, "${context.packageName}.booklibraryui_position_sync_state.json")
    }
    fun readBooksListEventsFile(context: Context, dir: File): File {
        return File(dir, "${context.packageName}.booklibraryui_read_books_list_events.json")
    }
    fun readBooksListItemsFile(context: Context, dir: File): File {
        return File(dir, "${context.packageName}.booklibraryui_read_books_list_items.json")
    }

    /**
     * Returns a directory path rather than a file, named the same way but without an extension; it
     * is not created here.
     */
    fun playlistsDirectory(context: Context, dir: File): File {
        return File(dir, "${context.packageName}.booklibraryui_playlists")
    }
}
