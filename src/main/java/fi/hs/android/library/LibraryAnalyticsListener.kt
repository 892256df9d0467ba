/*
 * Reports library screen events to Analytics. Opening book details and selecting a tab each send a
 * section view with EventType.Appear. Turning a page sends an event that carries reading progress
 * as a whole percentage.
 */
package fi.hs.android.library

import android.app.Activity
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.analytics.BookLibraryAnalytics
import fi.selbenix.booklibraryui.library.Book

class LibraryAnalyticsListener(private val analytics: Analytics) : BookLibraryAnalytics {

    /**
     * Nothing is sent when the activity is null. The section path puts a Podcast or Kirja segment
     * before the book title.
     */
    override fun onDidOpenBookDetailsView(context: Activity?, book: Book) {
        context?.let {
            analytics.sendSectionView(
                it,
                "Kirjasto/${if (book.isPodcast) "Podcast" else "Kirja"}/${book.title}",
                EventType.Appear
            )
        }
    }

    override fun onDidSelectLibraryTab(context: Activity, tab: Tab) {
        tab.pageName()?.let {
            analytics.sendSectionView(context, it, EventType.Appear)
        }
    }

    /**
     * SEARCH and MUSIC map to null, so selecting either tab sends no section view.
     */
    private fun Tab.pageName(): String? {
        return when (this) {
            Tab.LIBRARY -> "Kirjasto/Omat kirjat"
            Tab.ALL_BOOKS -> "Kirjasto/Valikoima"
            Tab.PODCASTS -> "Kirjasto/Podcastit"
            Tab.FEATURED -> "Kirjasto/Esittelyssä"
            Tab.SEARCH -> null
            Tab.MUSIC -> null
        }
    }

    override fun onNavigatedToPage(context: Activity, book: Book, currentPage: Int, totalPages: Int) {
        // Integer division truncates the percentage: page 3 of 8 gives 300 / 8 = 37, which
        // produces "page 37%".
        val percent = "page ${100 * currentPage / totalPages}%"
        analytics.sendEvent("hskirjasto", percent, book.title)
    }
}
