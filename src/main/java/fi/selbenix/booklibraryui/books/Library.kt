// Stand-in for the epub reader SDK's library (the reader is not in the tree): it holds no books and
// creates none, so epub entries fail to load; reading positions are all unknown.
package fi.selbenix.booklibraryui.books

import android.content.Context
import fi.selbenix.ads.AdManager
import fi.selbenix.common.Guid

class Library internal constructor() {
    val books: List<Book> = emptyList()

    private val listeners = mutableListOf<() -> Unit>()
    private val readingUiEventListeners = mutableSetOf<ReaderUiEventListener>()
    private var syncedReadingPositionProvider: SyncedReadingPositionProvider? = null
    private var analyticsExtraAttributes: Map<String, Any>? = null

    fun getBook(guid: Guid): Book? = null

    fun createBook(guid: Guid): Book? = null

    fun deleteBook(book: Book) = Unit

    private var loaded = false

    fun startLoadingBooksFromDisk() {
        loaded = true
        listeners.toList().forEach { it() }
    }

    /**
     * Called when the books are loaded from disk (at once: there are none), also when the loading
     * ended before the listener was added.
     */
    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
        if (loaded) listener()
    }

    fun addReadingUiEventListener(listener: ReaderUiEventListener) {
        readingUiEventListeners.add(listener)
    }

    fun removeReadingUiEventListener(listener: ReaderUiEventListener) {
        readingUiEventListeners.remove(listener)
    }

    fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any>?) {
        analyticsExtraAttributes = extraAttributes
    }

    fun readingPositionForBook(guid: Guid, completion: (PositionMarker?) -> Unit) = completion(null)

    fun readingPositionsForBook(guids: List<Guid>, completion: (Map<Guid, PositionMarker>) -> Unit) = completion(emptyMap())

    fun closeBookIfOpen() = Unit

    fun setSyncedReadingPositionProvider(provider: SyncedReadingPositionProvider) {
        syncedReadingPositionProvider = provider
    }
}

object LibraryProvider {
    private var library: Library? = null

    fun initializeLibrary(context: Context, adManager: AdManager): Library =
        library ?: Library().also { library = it }
}
