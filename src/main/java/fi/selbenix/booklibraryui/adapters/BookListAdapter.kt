/*
 * Binds a list of library entries to book rows and draws each row through BookListItemHelper,
 * passing along any reading or listening position it has for that book. Each setBooks call moves
 * the position listener from the old books to the new ones, asks the shared position source for
 * current values and works out a common cover height before refreshing. Later position changes
 * reach bookPositionListener, which edits the two position maps and redraws only the affected row.
 * Call onDestroy when the list goes away, so that the width calculator is torn down and the
 * listener is removed from the current books.
 */
package fi.selbenix.booklibraryui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookListItemHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.controllers.PositionUpdate
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.common.Guid

class BookListAdapter(
    private val layoutInflater: LayoutInflater,
    private val itemWidthCalculator: BookListItemWidthCalculator,
    private val listType: BookCoverOverlayProvider.Type,
    private val deleteDelegate: DeleteDelegate? = null,
    private val shouldCalculateMaxHeightForUnifiedCoverContainerHeight: Boolean = false,
    private val iconAndTextColor: Int? = null,
    private val selectionListener: (item: LibraryEntry) -> Unit
) : RecyclerView.Adapter<BookLibraryListViewHolder>() {
    enum class ListType {
        VERTICAL,
        HORIZONTAL
    }

    /**
     * Stays null until the first requestUpdate callback fills it, and until then the listener's
     * single-book updates are dropped.
     */
    internal var epubPositions: MutableMap<Guid, PositionMarker>? = null
    internal var audiobookPositions: MutableMap<Guid, Position>? = null
    private val progressOverlaysEnabled = layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_progress_overlay_enabled)
    private val coverInfoProvider = Provider.coverInfoProvider
    private var books: List<LibraryEntry>? = null
    // Positions are tracked only when progress overlays are enabled and a delete delegate is set
    private val bookPositions = if (progressOverlaysEnabled && deleteDelegate != null) Provider.bookPositions else null
    private val bookListItemHelper: BookListItemHelper = BookListItemHelper(layoutInflater.context, itemWidthCalculator, listType, deleteDelegate, progressOverlaysEnabled && deleteDelegate != null, selectionListener)

    /**
     * A non-null position is stored and a null one removes the entry, so the maps only hold books
     * that have progress; the row is then redrawn.
     */
    internal val bookPositionListener = PositionUpdate(false) { guid, epubPosition, audiobookPosition ->
        if (epubPosition != null) {
            epubPositions?.let {
                it[guid] = epubPosition
            }
        } else {
            epubPositions?.let {
                it.remove(guid)
            }
        }

        if (audiobookPosition != null) {
            audiobookPositions?.let {
                it[guid] = audiobookPosition
            }
        } else {
            audiobookPositions?.let {
                it.remove(guid)
            }
        }

        // A guid that is not in the current list gives -1, and no row is notified.
        val index = books?.indexOfFirst { it.guid == guid } ?: -1
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    init {
        // Stable ids come from getItemId, which hashes each book's guid.
        setHasStableIds(true)
        itemWidthCalculator.setListener(object : BookListItemWidthCalculator.Listener {
            override fun onItemSizeChanged() {
                // A new item width changes every row's size, so all rows are rebound.
                notifyDataSetChanged()
            }
        })
    }

    fun setBooks(books: List<LibraryEntry>?) {
        val oldBooks = this.books
        // This runs before books is replaced, because it needs the old list to unregister the
        // listener from it.
        updateBookPositions(oldBooks, books)

        this.books = books
        // Set before notifyDataSetChanged so that the rebinding rows pick up the new height.
        this.setUnifiedMaxItemHeightIfNeeded(books)

        notifyDataSetChanged()
    }

    fun onDestroy() {
        itemWidthCalculator.onDestroy()
        // Unregisters only the books currently held, matching the registrations made in setBooks.
        bookPositions?.get { positions ->
            books?.forEach { positions.unregister(it.guid, bookPositionListener) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookLibraryListViewHolder {
        val itemBinding = BooklibraryuiBookListItemBinding.inflate(layoutInflater, parent, false)
        return BookLibraryListViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: BookLibraryListViewHolder, position: Int) {
        // Nothing is bound when no list is set.
        val book = books?.get(position) ?: return
        bookListItemHelper.updateView(holder.binding, book, epubPositions?.get(book.guid), audiobookPositions?.get(book.guid), iconAndTextColor)
    }

    override fun getItemCount(): Int = books?.size ?: 0

    override fun getItemId(position: Int): Long =
        books?.get(position)?.guid?.hashCode()?.toLong() ?: -1

    private fun updateBookPositions(oldBooks: List<LibraryEntry>?, newBooks: List<LibraryEntry>?) {
        bookPositions?.get { positions ->
            oldBooks?.forEach { positions.unregister(it.guid, bookPositionListener) }
            newBooks?.forEach { positions.register(it.guid, bookPositionListener) }
            // The callback replaces both maps with mutable copies, so the listener can later edit
            // them, and then redraws every row.
            newBooks?.map { it.guid }?.let { guids ->
                positions.requestUpdate(guids) { epub, audio ->
                    epubPositions = epub.toMutableMap()
                    audiobookPositions = audio.toMutableMap()
                    notifyDataSetChanged()
                }
            }
        }
    }

    private fun setUnifiedMaxItemHeightIfNeeded(books: List<LibraryEntry>?) {
        // Skipped unless the unified-height option was passed in, and the previous height is kept.
        if (books == null || !shouldCalculateMaxHeightForUnifiedCoverContainerHeight) return

        var maxRatio = -1f
        for (entry in books) {
            val coverInfo = coverInfoProvider.get()?.coverInfoForLibraryEntry(entry) ?: CoverInfo.empty
            // The ratio is height over width: a 300x450 cover gives 1.5, and with an item width of
            // 200 the unified height becomes 300.
            val ratio = (coverInfo.height.toFloat()) / coverInfo.width
            if (ratio > maxRatio) {
                maxRatio = ratio
            }
        }

        // If no cover gives a positive ratio, the helper's earlier unifiedMaxItemHeight stays
        // unchanged.
        if (maxRatio > .0f) {
            val maxHeight = (itemWidthCalculator.itemWidth * maxRatio).toInt()
            bookListItemHelper.unifiedMaxItemHeight = maxHeight
        }
    }

    /**
     * Passed to BookListItemHelper for selection and long-press handling, and its presence also
     * enables position tracking.
     */
    interface DeleteDelegate {
        fun isItemSelected(guid: Guid): Boolean
        fun isInDeleteMode(): Boolean

        fun onDidSelectItem(guid: Guid)
        fun onDidLongPressItem(guid: Guid)
    }
}
