package fi.selbenix.booklibraryui

import android.view.View
import fi.selbenix.booklibraryui.adapters.BookListAdapter

/**
 * Works out a book list item's width from the list view's width: a horizontal list shows items
 * of the small fixed width; a vertical grid fits as many columns of that width as it can and
 * shares the rest between them. The listener hears when the width changes.
 */
data class BookListItemWidthCalculator(
    val widthProvider: View,
    val listType: BookListAdapter.ListType
) {
    interface Listener {
        fun onItemSizeChanged()
    }

    private val resources = widthProvider.resources
    private val baseWidth = resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_small)
    private val padding = resources.getDimensionPixelSize(R.dimen.audiobooksSmallPadding)
    private var listener: Listener? = null

    var itemWidth: Int = baseWidth
        private set

    @get:JvmName("itemWidthWithPaddingValue")
    val itemWidthWithPadding: Int get() = itemWidth + 2 * padding

    fun getItemWidthWithPadding(): Int = itemWidthWithPadding

    private val layoutChangeListener = View.OnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
        if (right - left != oldRight - oldLeft) {
            update(right - left)
        }
    }

    init {
        widthProvider.addOnLayoutChangeListener(layoutChangeListener)
        update(widthProvider.width)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun onDestroy() {
        widthProvider.removeOnLayoutChangeListener(layoutChangeListener)
        listener = null
    }

    private fun update(viewWidth: Int) {
        val newWidth = when (listType) {
            BookListAdapter.ListType.HORIZONTAL -> baseWidth
            else -> {
                val available = viewWidth - widthProvider.paddingLeft - widthProvider.paddingRight
                if (available <= 0) {
                    baseWidth
                } else {
                    val columns = maxOf(1, available / (baseWidth + 2 * padding))
                    available / columns - 2 * padding
                }
            }
        }
        if (newWidth != itemWidth) {
            itemWidth = newWidth
            listener?.onItemSizeChanged()
        }
    }
}
