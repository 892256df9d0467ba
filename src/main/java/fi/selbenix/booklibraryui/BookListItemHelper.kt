/*
 * Sets up one book list cell from a LibraryEntry. It sizes the cover from the entry's cover
 * dimensions and the calculator's item width, then loads it and fills in the title, author,
 * buttons, selection overlay, click handlers, tints, overlays and rating. Resource values and the
 * list orientation are read once at construction. The caller can change unifiedMaxItemHeight
 * between updateView calls: when it is set, horizontal portrait covers scale to the full item
 * width, and the positioning container takes that height. The progress overlay object exists only
 * when progressOverlayEnabled is true, so the progress step does nothing otherwise.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.view.View
import android.view.ViewGroup

import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.books.PositionMarker
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.extensions.setTintColorFromInt
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.ratings.RatingViewHelper

/**
 * Handles setting up book list items.
 */
internal class BookListItemHelper(
    context: Context,
    private val itemWidthCalculator: BookListItemWidthCalculator,
    private val listType: BookCoverOverlayProvider.Type,
    private val deleteDelegate: BookListAdapter.DeleteDelegate? = null,
    private val progressOverlayEnabled: Boolean = false,
    private val selectionListener: (LibraryEntry) -> Unit,
) {
    // Used to make all cells in a horizontal list the same height
    var unifiedMaxItemHeight: Int? = null

    /**
     * These resource values are read once here, so later resource changes do not reach an existing
     * helper.
     */
    private val coverImageHeightBig: Int = context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_big)
    private val coverImageHeightSmall: Int = context.resources.getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_small)
    private val fillCoverImages: Boolean = context.resources.getBoolean(R.bool.booklibraryui_fill_book_list_cover_images)

    /**
     * Unified container height is used only for horizontal lists, and only when the resource flag
     * enables it.
     */
    private val useUnifiedCoverContainerHeight: Boolean = when {
        itemWidthCalculator.listType == BookListAdapter.ListType.HORIZONTAL -> context.resources.getBoolean(
            R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height,
        )
        else -> false
    }

    /**
     * This is the fallback container height when unifiedMaxItemHeight is null.
     */
    private val defaultMaxCoverImageHeight = if (itemWidthCalculator.listType == BookListAdapter.ListType.VERTICAL) {
        coverImageHeightBig
    } else {
        coverImageHeightSmall
    }

    private val ratingsProvider = Provider.ratingsProvider
    private val readBooksListStore = Provider.readBooksListStore
    private val coverInfoProvider = Provider.coverInfoProvider

    /**
     * It is null when disabled, which makes the bookProgressOverlay?.run block in updateView skip.
     */
    private val bookProgressOverlay = if (progressOverlayEnabled) {
        BookProgressOverlay(context)
    } else {
        null
    }

    fun updateView(
        binding: BooklibraryuiBookListItemBinding,
        libraryEntry: LibraryEntry,
        epubPosition: PositionMarker? = null,
        audiobookPosition: Position? = null,
        iconAndTextColor: Int? = null,
    ) {
        // If there is no provider or no info for this entry, the cover is sized and loaded from
        // CoverInfo.empty.
        val coverInfo = coverInfoProvider.get()?.coverInfoForLibraryEntry(libraryEntry) ?: CoverInfo.empty

        binding.bookListItemCover.layoutParams.let { layoutParams ->
            val availableWidth = itemWidthCalculator.itemWidth

            // The root width is forced to the calculator's width so that cells share one width.
            binding.root.layoutParams.width = availableWidth

            val coverWidth: Int
            if (itemWidthCalculator.listType == BookListAdapter.ListType.VERTICAL) {
                // A portrait cover fills the width, and its height either is the fixed big height
                // or keeps the aspect ratio. For example, width 300 and a 200x300 cover give a
                // ratio of 1.5 and a height of 450. Square and landscape covers go to
                // setWideCoverParams.
                if (coverInfo.height > coverInfo.width) {
                    layoutParams.height = if (fillCoverImages) {
                        coverImageHeightBig
                    } else {
                        val ratio = availableWidth.toFloat() / coverInfo.width
                        (coverInfo.height * ratio).toInt()
                    }
                } else {
                    setWideCoverParams(layoutParams, availableWidth, coverInfo)
                }
                // In vertical lists the image is always loaded at the full item width.
                coverWidth = availableWidth
            } else {
                if (coverInfo.height > coverInfo.width) {
                    // With a unified height set, a portrait cover is scaled to the full width. For
                    // example, width 150 and a 200x300 cover give a ratio of 0.75 and a height of
                    // 225, so coverImageHeightSmall is ignored.
                    unifiedMaxItemHeight?.let {
                        val ratio = availableWidth.toFloat() / coverInfo.width
                        layoutParams.width = availableWidth
                        layoutParams.height = (coverInfo.height * ratio).toInt()
                    } ?: run {
                        // Without a unified height the height is fixed to the small size. Unless
                        // filling, the width keeps the aspect ratio: a small height of 150 and a
                        // 200x300 cover give a ratio of 0.5 and a width of 100.
                        layoutParams.width = if (fillCoverImages) {
                            availableWidth
                        } else {
                            val ratio = coverImageHeightSmall.toFloat() / coverInfo.height
                            (coverInfo.width * ratio).toInt()
                        }
                        layoutParams.height = coverImageHeightSmall
                    }
                } else {
                    setWideCoverParams(layoutParams, availableWidth, coverInfo)
                }
                // A horizontal cover may be narrower than the item, so loading uses the width set
                // above rather than availableWidth.
                coverWidth = layoutParams.width
            }

            val coverImageView = binding.bookListItemCover
            // Loading must come after the size steps, because it is passed the width and height
            // computed above.
            CoverImageLoading.loadCover(coverInfo.url, coverImageView, coverWidth, layoutParams.height)
        }

        binding.bookListItemTitle.text = libraryEntry.title
        binding.bookListItemAuthor.text = libraryEntry.authorOrArtist

        setBookListItemButtonStates(libraryEntry, binding.root)

        val coverView = binding.booklibraryuiBookListItemCoverSelectedOverlay
        // A local copy lets the click lambdas smart-cast the delegate after the null check.
        val delegate = deleteDelegate
        coverView.visibility = when {
            // The overlay shows only when a delegate exists and reports this guid as selected.
            delegate?.isItemSelected(libraryEntry.guid) == true -> View.VISIBLE
            else -> View.GONE
        }

        // In delete mode a tap toggles selection through the delegate instead of opening the
        // entry.
        binding.root.setOnClickListener {
            if (delegate?.isInDeleteMode() == true) {
                delegate.onDidSelectItem(libraryEntry.guid)
            } else {
                selectionListener(libraryEntry)
            }
        }

        if (delegate != null) {
            binding.root.setOnLongClickListener {
                delegate.onDidLongPressItem(libraryEntry.guid)
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
        }

        if (useUnifiedCoverContainerHeight) {
            // Every cell gets the unified height when it is set, so the covers line up across a
            // horizontal list.
            binding.booklibraryuiBookListItemCoverPositioningContainer.layoutParams.height = unifiedMaxItemHeight ?: defaultMaxCoverImageHeight
        }

        // With no colour given, the tints and text colours are left as they already are.
        iconAndTextColor?.let {
            binding.bookListReadButton.setTintColorFromInt(iconAndTextColor)
            binding.bookListReadDiskButton.setTintColorFromInt(iconAndTextColor)
            binding.bookListListenButton.setTintColorFromInt(iconAndTextColor)
            binding.bookListListenDiskButton.setTintColorFromInt(iconAndTextColor)
            binding.bookListItemTitle.setTextColor(iconAndTextColor)
            binding.bookListItemAuthor.setTextColor(iconAndTextColor)
        }

        BookCoverOverlayHandler.updateCoverOverlay(
            libraryEntry,
            binding.booklibraryBookCoverOverlay,
            listType,
        )

        // A missing store or value counts as not completed. isMusic is passed as alwaysHide, so
        // music entries never show progress.
        bookProgressOverlay?.run {
            binding.booklibraryuiProgressOverlay.let {
                update(
                    it.root,
                    it.booklibraryuiProgressOverlayText,
                    epubPosition,
                    audiobookPosition,
                    readBooksListStore.get()?.value?.isCompleted(libraryEntry.guid) ?: false,
                    libraryEntry.isMusic,
                )
            }
        }

        RatingViewHelper.setImagesAndResourcesIfNeeded(
            ratingsProvider = ratingsProvider,
            guid = libraryEntry.guid,
            ratingType = RatingViewHelper.Type.LIST_ITEM,
            ratingViewContainer = binding.booklibraryuiBookListItemRatingContainer,
            ratingLabelTextView = binding.booklibraryuiBookListItemRatingLabel,
            ratingImageView = binding.booklibraryuiBookListItemRatingIcon,
        )
    }

    /*
     * Sets the width and height of a wide cover.
     * Assumes non-squareness (aka wideness) has been checked elsewhere; it's the caller's responsibility!
     */
    private fun setWideCoverParams(layoutParams: ViewGroup.LayoutParams, layoutWidth: Int, coverInfo: CoverInfo) {
        // The scale comes from the width only, and the height follows the aspect ratio. For
        // example, width 300 and a 400x300 cover give 0.75, so the height is 225.
        val ratioWideByHeight = layoutWidth.toFloat() / coverInfo.width
        layoutParams.width = layoutWidth
        layoutParams.height = (coverInfo.height * ratioWideByHeight).toInt()
    }
}
