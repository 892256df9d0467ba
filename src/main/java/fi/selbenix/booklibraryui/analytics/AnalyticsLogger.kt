/*
 * Forwards analytics events from the tab bar, the reader UI and the book details screen to
 * registered BookLibraryAnalytics listeners. Events that carry a guid or a reader-side book are
 * first resolved to a library Book through bookForOpening. If that lookup fails, an error is
 * logged and no listener is called. Every dispatch loops over a copy of the listener set.
 */
package fi.selbenix.booklibraryui.analytics

import android.app.Activity
import fi.selbenix.booklibraryui.Tab
import fi.selbenix.booklibraryui.books.ReaderUiEventListener
import fi.selbenix.booklibraryui.extensions.bookForOpening
import fi.selbenix.booklibraryui.library.Book
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.TabBarController

/**
 * Collects and redirects analytics instrumentation to analytics listeners.
 */
class AnalyticsLogger(private val library: BookLibrary) : ReaderUiEventListener, TabBarController.TabSelectionListener {
    /**
     * Being a set, a listener added twice is stored once and notified once per event.
     */
    private var listeners: MutableSet<BookLibraryAnalytics> = mutableSetOf()

    fun addListener(listener: BookLibraryAnalytics) {
        listeners.add(listener)
    }

    fun removeListener(listener: BookLibraryAnalytics) {
        listeners.remove(listener)
    }

    fun didOpenBookDetailsView(activity: Activity?, guid: Guid) {
        // Returns early after logging when no library book matches, so listeners never receive a
        // missing book.
        val book = library.bookForOpening(guid) ?: run {
            Log.error { "Could not find book with guid: $guid" }
            return
        }
        // Looping over a copy lets a listener call addListener or removeListener during its
        // callback without changing the set being iterated.
        for (listener in listeners.toSet()) {
            listener.onDidOpenBookDetailsView(activity, book)
        }
    }

    override fun onTabSelected(activity: Activity, tab: ITab) {
        // Only this app's Tab type is reported; other ITab selections are silently ignored.
        if (tab is Tab) {
            for (listener in listeners.toSet()) {
                listener.onDidSelectLibraryTab(activity, tab)
            }
        }
    }

    override fun onNavigatedToPage(activity: Activity, book: fi.selbenix.booklibraryui.books.Book, pageNumber: Int, pageCount: Int) {
        // The reader book is swapped for the library book with the same guid before forwarding.
        val book = library.bookForOpening(book.guid) ?: run {
            Log.error { "Could not find book with guid: ${book.guid}" }
            return
        }
        for (listener in listeners.toSet()) {
            listener.onNavigatedToPage(activity, book, pageNumber, pageCount)
        }
    }

    /**
     * The remaining reader events are accepted but not forwarded to any listener.
     */
    override fun onFontSizeChanged(book: fi.selbenix.booklibraryui.books.Book, fontSize: Int) {}
    override fun onThemeChanged(book: fi.selbenix.booklibraryui.books.Book, themeIdentifier: String) {}
    override fun onTocClosed(book: fi.selbenix.booklibraryui.books.Book) {}
    override fun onTocOpened(book: fi.selbenix.booklibraryui.books.Book) {}
    override fun onPresented(book: fi.selbenix.booklibraryui.books.Book, themeIdentifier: String, orientation: ReaderUiEventListener.Orientation) {}
    override fun onLayoutChanged(book: fi.selbenix.booklibraryui.books.Book, orientation: ReaderUiEventListener.Orientation, pageNumber: Int, pageCount: Int) {}
    override fun onDismissed(book: fi.selbenix.booklibraryui.books.Book) {}
}
