/*
 * Declares the analytics hooks the library UI calls; the host implements them to record its own
 * events.
 */
package fi.selbenix.booklibraryui.analytics

import android.app.Activity
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.library.Book

/** The host's analytics hooks of the library UI. */
interface BookLibraryAnalytics {
    /**
     * Unlike the other hooks, the activity may be null here.
     */
    fun onDidOpenBookDetailsView(context: Activity?, book: Book)
    fun onDidSelectLibraryTab(context: Activity, tab: Tab)
    fun onNavigatedToPage(context: Activity, book: Book, currentPage: Int, totalPages: Int)
}
