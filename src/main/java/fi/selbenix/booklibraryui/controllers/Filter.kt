/*
 * Pairs each library filter with the drawable and string resource of its picker row. The
 * declaration order is also the order values() returns them in.
 */
package fi.selbenix.booklibraryui.controllers

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import fi.selbenix.booklibraryui.R

/** The filters of the library tab, with the icon and title of their row in the filter picker. */
enum class Filter(@DrawableRes val imageResourceId: Int, @StringRes val titleResourceId: Int) {
    /**
     * Reordering entries changes ordinal and values() order, and renaming one changes what name()
     * and valueOf() give, so code relying on either must change with it.
     */
    ALL(R.drawable.booklibraryui_tab_library, R.string.booklibraryui_all_books),
    AUDIOBOOKS(R.drawable.booklibraryui_book_actions_download_audiobook, R.string.booklibraryui_segmented_control_library_audiobooks),
    COMPLETED(R.drawable.booklibraryui_book_actions_mark_as_read, R.string.booklibraryui_book_progress_completed),
    CURRENTLY_READING(R.drawable.booklibraryui_tab_featured, R.string.booklibraryui_segmented_control_library_currently_reading),
    DOWNLOADED(R.drawable.booklibraryui_book_actions_download_epub, R.string.booklibraryui_detail_secondary_download_selected),
    EBOOKS(R.drawable.booklibraryui_tab_all_books, R.string.booklibraryui_read),
    MUSIC(R.drawable.booklibraryui_tab_music, R.string.booklibraryui_title_music),
    PLAYLISTS(R.drawable.booklibraryui_new_playlist_cover, R.string.booklibraryui_add_to_playlist_title),
    PODCASTS(R.drawable.booklibraryui_tab_podcasts, R.string.booklibraryui_title_podcasts)
}
