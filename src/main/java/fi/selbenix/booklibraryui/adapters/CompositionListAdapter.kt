/*
 * Shows the items of a CompositionViewModel in a RecyclerView, using one of four view-holder
 * layouts per item type. setViewModel stores the model and refreshes the list. getItemViewType
 * reports each item's type ordinal, and onCreateViewHolder maps it back to a layout.
 * onBindViewHolder first runs a shared colour and title pass for the five types that share the
 * composition list-item layout, then runs binding specific to the type. Colours come from the
 * constructor configuration, else from the item's own colour, else from the resource defaults.
 * Selections are forwarded to the Listener. Appearance flags and sizes are read from resources
 * once, at construction.
 */
package fi.selbenix.booklibraryui.adapters

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fi.selbenix.booklibraryui.BookCoverOverlayHandler
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookListItemHelper
import fi.selbenix.booklibraryui.BookListItemWidthCalculator
import fi.selbenix.booklibraryui.FeaturedHeaderViewUpdater
import fi.selbenix.booklibraryui.LinkListItemHelper
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.setBookListItemButtonStates
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookCoverOverlayBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCompositionListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFeaturedLogoHeaderBinding
import fi.selbenix.booklibraryui.extensions.setTintColorFromInt
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.ratings.RatingViewHelper
import fi.selbenix.booklibraryui.viewmodel.CompositionViewModel
import fi.selbenix.common.Guid
import fi.selbenix.common.Log
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.common.utils.getDrawableCompat

/**
 * viewConfiguration is optional. When it is given, it overrides the per-item colours for every
 * item. featuredHeaderViewUpdater is optional too; when it is null, HEADER rows keep their
 * inflated layout unchanged.
 */
class CompositionListAdapter(
    private val layoutInflater: LayoutInflater,
    private val listener: Listener,
    private val bookListItemWidthCalculator: BookListItemWidthCalculator,
    private val viewConfiguration: CompositionViewConfiguration? = null,
    private val featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = null,
) : RecyclerView.Adapter<CompositionListViewHolder>() {

    /**
     * The resource flags below are read once, when the adapter is built. A resource change only
     * takes effect in a newly created adapter.
     */
    private val showFullBookListItem: Boolean = layoutInflater.context.resources
        .getBoolean(R.bool.booklibraryui_show_full_book_list_item_in_composition)
    private val blurredCoverEnabled: Boolean = layoutInflater.context.resources
        .getBoolean(R.bool.booklibraryui_blurred_background_cover_enabled)
    private val showListSeparator: Boolean = layoutInflater.context.resources
        .getBoolean(R.bool.booklibraryui_show_list_separator_in_composition)
    /**
     * Chooses between a round cover (radius and height tied to coverImageWidth) and a
     * square-cornered, wrap-content cover for FEATURE items.
     */
    private val isFeatureImageRound: Boolean = layoutInflater.context.resources
        .getBoolean(R.bool.booklibraryui_composition_list_item_round_feature_image)
    /**
     * The FEATURE gradient also needs a non-null item colour, so it never appears when a
     * viewConfiguration was supplied.
     */
    private val showGradientForFeatureItem: Boolean = layoutInflater.context.resources
        .getBoolean(R.bool.booklibraryui_composition_list_feature_item_gradient)
    /**
     * When true and item colours are in use, the embedded book buttons and the nested book list
     * use the item's text colour.
     */
    private val useTextColorForBookItemIcons: Boolean = layoutInflater.context.resources
        .getBoolean(R.bool.booklibraryui_composition_book_item_icons_should_use_text_color)
    /**
     * Null until setViewModel is called. While it is null, getItemCount is 0 and binding returns
     * early.
     */
    private var viewModel: CompositionViewModel? = null
    /**
     * These are pixel sizes of the small book item. They are the target box for feature covers,
     * podcast images and the embedded featured book.
     */
    private val coverImageWidth: Int = layoutInflater.context.resources
        .getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_width_small)
    private val coverImageHeight: Int = layoutInflater.context.resources
        .getDimensionPixelSize(R.dimen.booklibraryui_book_list_item_height_small)
    /**
     * Fallback used when neither a configuration nor an item colour exists. The main and alternate
     * colours here come from the same resources, so the even/odd alternation in
     * applyColorConfiguration looks the same on both.
     */
    private val defaultViewConfiguration: CompositionViewConfiguration = with(layoutInflater.context.resources) {
        CompositionViewConfiguration(
            mainTextColor = getColor(R.color.booklibraryuiPodcastListMainTextColor),
            mainBackgroundColor = getColor(R.color.booklibraryuiPodcastListMainBackgroundColor),
            alternateTextColor = getColor(R.color.booklibraryuiPodcastListMainTextColor),
            alternateBackgroundColor = getColor(R.color.booklibraryuiPodcastListMainBackgroundColor),
            shouldShowItemTitleAndBookListTitle = true
        )
    }

    /**
     * The ratings provider is captured once from Provider and reused for every FEATURE_BOOK bind.
     */
    private val ratingsProvider = Provider.ratingsProvider

    /**
     * Binds INLINE_BOOK rows. Its selection callback calls the listener directly, without the
     * debug log in onBookSelected.
     */
    private val bookListItemHelper = BookListItemHelper(
        layoutInflater.context,
        bookListItemWidthCalculator,
        BookCoverOverlayProvider.Type.CATEGORY_LIST_ITEM,
        null
    ) { book -> listener.onBookSelected(book) }

    /**
     * Binds LINK rows into the category list-item layout.
     */
    private val linkListItemHelper = LinkListItemHelper(
        context = layoutInflater.context,
        categoryListIconProvider = Provider.categoryListIconProvider
    )

    /**
     * Text and background colours for even positions (main) and odd positions (alternate). The
     * flag lets items that carry both a title and a book-list title show both.
     */
    data class CompositionViewConfiguration(
        val mainTextColor: Int,
        val mainBackgroundColor: Int,
        val alternateTextColor: Int,
        val alternateBackgroundColor: Int,
        val shouldShowItemTitleAndBookListTitle: Boolean,
    )

    /**
     * Receives the user selections made in any row, including rows of the nested horizontal book
     * lists.
     */
    interface Listener {
        // Called from the FEATURE_BOOK top container, from INLINE_BOOK rows and from books in
        // nested book lists.
        fun onBookSelected(libraryEntry: LibraryEntry)

        // Receives the podcast item's title and the guids of its book list, in list order.
        fun onPodcastSelected(title: String, books: List<Guid>)

        // Called by LINK rows. Empty strings are passed when the item lacks a book-list title or a
        // title.
        fun onBookListSelected(bookListName: String, title: String)
    }

    /**
     * Replaces the whole model and rebinds every row. Passing null empties the list.
     */
    fun setViewModel(viewModel: CompositionViewModel?) {
        this.viewModel = viewModel
        notifyDataSetChanged()
    }

    /**
     * viewType is the Type ordinal from getItemViewType, so the order of Type.values() must match
     * what getItemViewType returned.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompositionListViewHolder {
        return when (CompositionViewModel.Item.Type.values()[viewType]) {
            CompositionViewModel.Item.Type.HEADER -> {
                CompositionListViewHolder.Header(
                    BooklibraryuiFeaturedLogoHeaderBinding.inflate(layoutInflater, parent, false)
                )
            }
            // FEATURE_BOOK, FEATURE, PODCAST, LIST and TITLE all inflate the same composition
            // layout. Their differences come from toggling visibility at bind time, since holders
            // are recycled across these types.
            CompositionViewModel.Item.Type.FEATURE_BOOK -> {
                CompositionListViewHolder.Item(BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false))
            }
            CompositionViewModel.Item.Type.FEATURE -> {
                CompositionListViewHolder.Item(BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false))
            }
            CompositionViewModel.Item.Type.PODCAST -> {
                CompositionListViewHolder.Item(BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false))
            }
            CompositionViewModel.Item.Type.LIST -> {
                CompositionListViewHolder.Item(BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false))
            }
            CompositionViewModel.Item.Type.LINK -> {
                CompositionListViewHolder.Link(BooklibraryuiCategoryListItemBinding.inflate(layoutInflater, parent, false))
            }
            // INLINE_BOOK uses the plain book list-item layout, which bookListItemHelper fills in.
            CompositionViewModel.Item.Type.INLINE_BOOK -> {
                CompositionListViewHolder.InlineBook(BooklibraryuiBookListItemBinding.inflate(layoutInflater, parent, false))
            }
            CompositionViewModel.Item.Type.TITLE -> {
                CompositionListViewHolder.Item(BooklibraryuiCompositionListItemBinding.inflate(layoutInflater, parent, false))
            }
        }
    }

    /**
     * Binding runs in two passes. The first applies shared colours and titles to every
     * composition-layout type. The second toggles visibility and content by type. Each branch sets
     * every visibility it depends on, because a recycled holder may have shown another type
     * before.
     */
    override fun onBindViewHolder(holder: CompositionListViewHolder, position: Int) {
        // Positions beyond a null model or null item list leave the holder untouched.
        val item = viewModel?.items?.get(position) ?: return
        val resources = layoutInflater.context.resources
        // A supplied configuration suppresses item colours. The null itemColor then selects
        // configuration colouring in setBaseItemViewConfigurations and disables the FEATURE
        // gradient.
        val itemColor = if (viewConfiguration != null) {
            null
        } else {
            item.color
        }
        when (item.type) {
            CompositionViewModel.Item.Type.FEATURE_BOOK,
            CompositionViewModel.Item.Type.FEATURE,
            CompositionViewModel.Item.Type.PODCAST,
            CompositionViewModel.Item.Type.LIST,
            CompositionViewModel.Item.Type.TITLE -> {
                // Only these five types have a CompositionListViewHolder.Item, so the cast holds
                // for them.
                val viewHolder = holder as CompositionListViewHolder.Item
                setBaseItemViewConfigurations(
                    viewHolder.binding,
                    item,
                    itemColor,
                    resources,
                    position
                )
            }
            else -> {
                // NOOP
            }
        }
        when (item.type) {
            CompositionViewModel.Item.Type.HEADER -> {
                val viewHolder = holder as CompositionListViewHolder.Header
                // Without an updater the header keeps whatever its inflated layout shows.
                featuredHeaderViewUpdater?.updateView(viewHolder.binding.root)
            }
            CompositionViewModel.Item.Type.FEATURE_BOOK -> {
                val viewHolder = holder as CompositionListViewHolder.Item
                // Embedded book item inside the composition layout. It is shown only for
                // FEATURE_BOOK and hidden for FEATURE and PODCAST.
                val bookListItemContainer = viewHolder.binding.root.findViewById<View>(R.id.compositionListItemBook)

                // Update views' visibility
                viewHolder.binding.compositionListItemDescriptionContainer.visibility = View.VISIBLE
                bookListItemContainer.visibility = View.VISIBLE
                viewHolder.binding.compositionListItemCoverWrapper.visibility = View.GONE
                viewHolder.binding.compositionListItemPodcastEpisodeCount.visibility = View.GONE

                // FEATURE_BOOK items must carry a book; the !! throws otherwise.
                val book = item.book!!
                val bookCover = book.remoteBook
                // The whole top container selects the book, and the call goes through
                // onBookSelected, so it is logged first.
                viewHolder.binding.compositionListItemTopContainer.setOnClickListener {
                    onBookSelected(book)
                }

                // The embedded book item is pinned to the small cover width, and widened in full
                // display mode when the cover is wider.
                bookListItemContainer.layoutParams.width = coverImageWidth
                // The embedded item is made non-clickable, leaving selection to the top-container
                // listener set above.
                bookListItemContainer.isClickable = false

                val titleContainer = bookListItemContainer.findViewById<View>(R.id.bookListTitleContainer)
                val cover: ImageView = bookListItemContainer.findViewById(R.id.bookListItemCover)

                // Full mode fixes the cover height and shows title and author inside the embedded
                // item. Otherwise the cover width is fixed, and title and author go in the
                // composition's own text views.
                if (showFullBookListItem) {
                    titleContainer.visibility = View.VISIBLE
                    // Example: a 200 px target height and a 400×600 cover give a scale of 0.333
                    // and a width of 133 px. The container then takes the larger of
                    // coverImageWidth and 133.
                    val scale = coverImageHeight.toFloat() / bookCover.coverHeight
                    // Set cover height and scale width based on height
                    cover.layoutParams.height = coverImageHeight
                    cover.layoutParams.width = (bookCover.coverWidth * scale).toInt()
                    // The container never gets narrower than the small cover width, but it widens
                    // for wide covers.
                    bookListItemContainer.layoutParams.width = maxOf(coverImageWidth, cover.layoutParams.width)

                    bookListItemContainer.findViewById<TextView>(R.id.bookListItemTitle).text = bookCover.title
                    bookListItemContainer.findViewById<TextView>(R.id.bookListItemAuthor).text = bookCover.authorOrArtist

                    viewHolder.binding.booklibraryuiCompositionListItemBookTitle.visibility = View.GONE
                    viewHolder.binding.booklibraryuiCompositionListItemBookAuthor.visibility = View.GONE
                } else {
                    titleContainer.visibility = View.GONE
                    // Set cover width and scale height based on width
                    cover.layoutParams.width = coverImageWidth
                    // Example: a 120 px target width and a 400×600 cover give a scale of 0.3 and a
                    // height of 180 px.
                    val scale = coverImageWidth.toFloat() / bookCover.coverWidth
                    cover.layoutParams.height = (bookCover.coverHeight * scale).toInt()

                    viewHolder.binding.booklibraryuiCompositionListItemBookTitle.visibility = View.VISIBLE
                    viewHolder.binding.booklibraryuiCompositionListItemBookTitle.text = bookCover.title

                    viewHolder.binding.booklibraryuiCompositionListItemBookAuthor.visibility = View.VISIBLE
                    viewHolder.binding.booklibraryuiCompositionListItemBookAuthor.text = bookCover.authorOrArtist
                }

                // The cover is requested at the layout size just computed, so it matches whichever
                // mode was chosen.
                CoverImageLoading.loadCover(bookCover.coverUrl, cover, cover.layoutParams.width, cover.layoutParams.height)

                // The blurred backdrop uses the same URL and size as the cover. It is paired with
                // a gradient drawable over it, and both are cleared when the flag is off.
                if (blurredCoverEnabled) {
                    CoverImageLoading.loadBlurredCover(
                        layoutInflater.context,
                        bookCover.coverUrl,
                        viewHolder.binding.compositionBlurredCover,
                        cover.layoutParams.width,
                        cover.layoutParams.height
                    )
                    viewHolder.binding.compositionBlurredCover.visibility = View.VISIBLE
                    viewHolder.binding.compositionCoverGradient.visibility = View.VISIBLE
                    viewHolder.binding.compositionCoverGradient.background = resources.getDrawableCompat(
                        R.drawable.booklibraryui_detail_cover_background_gradient
                    )
                } else {
                    viewHolder.binding.compositionBlurredCover.visibility = View.GONE
                    viewHolder.binding.compositionCoverGradient.visibility = View.GONE
                    viewHolder.binding.compositionCoverGradient.background = null
                }

                // Refreshes the embedded item's read/listen buttons for this book.
                setBookListItemButtonStates(item.book, viewHolder.binding.root)
                // Clears any root click listener left by a recycled PODCAST holder. Clicks go to
                // the top container instead.
                viewHolder.binding.root.setOnClickListener(null)

                // The overlay view lives inside the embedded item, so it is bound from there on
                // each call.
                BookCoverOverlayHandler.updateCoverOverlay(
                    item.book,
                    BooklibraryuiBookCoverOverlayBinding.bind(bookListItemContainer.findViewById(R.id.booklibrary_book_cover_overlay)),
                    BookCoverOverlayProvider.Type.FEATURED_BOOK
                )

                // Fills the rating container, label and icon inside the embedded book item for
                // this book's guid.
                RatingViewHelper.setImagesAndResourcesIfNeeded(
                    ratingsProvider,
                    book.guid,
                    RatingViewHelper.Type.COMPOSITION,
                    bookListItemContainer.findViewById<View>(R.id.booklibraryuiBookListItemRatingContainer),
                    bookListItemContainer.findViewById<View>(R.id.booklibraryuiBookListItemRatingLabel) as TextView,
                    bookListItemContainer.findViewById<View>(R.id.booklibraryuiBookListItemRatingIcon) as ImageView
                )
            }
            CompositionViewModel.Item.Type.FEATURE -> {
                val viewHolder = holder as CompositionListViewHolder.Item
                val bookListItemContainer = viewHolder.binding.root.findViewById<View>(R.id.compositionListItemBook)

                // Update views' visibility
                viewHolder.binding.compositionListItemDescriptionContainer.visibility = View.VISIBLE

                // FEATURE shows only the image wrapper, with no embedded book and no episode
                // count.
                bookListItemContainer.visibility = View.GONE
                viewHolder.binding.compositionListItemCoverWrapper.visibility = View.VISIBLE
                viewHolder.binding.compositionListItemPodcastEpisodeCount.visibility = View.GONE

                // The image URL is scaled to coverImageWidth. The same width is passed to the
                // loader below.
                val url = ScaledImageUrlProvider.scaledImageUrl(
                    item.imageUrl.toString(),
                    coverImageWidth,
                    0,
                    scale = 1
                )
                // Setting height equal to width with a radius of half the width makes a circle.
                // For example, a 120 px width gives a radius of 60.
                if (isFeatureImageRound) {
                    viewHolder.binding.compositionListItemCoverWrapper.radius = coverImageWidth / 2f
                    viewHolder.binding.compositionListItemCoverWrapper.layoutParams.height = coverImageWidth
                } else {
                    viewHolder.binding.compositionListItemCoverWrapper.radius = 0f
                    // A non-round image keeps its natural height.
                    viewHolder.binding.compositionListItemCoverWrapper.layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                }

                CoverImageLoading.loadImage(url, coverImageWidth, viewHolder.binding.compositionListItemCover)
                // FEATURE rows have no click action, and any listener left from a recycled PODCAST
                // holder is removed.
                viewHolder.binding.root.setOnClickListener(null)
                // The gradient shows through only because these three containers are made
                // transparent. setBaseItemViewConfigurations had hidden the gradient view, and
                // this re-shows it.
                if (showGradientForFeatureItem && itemColor != null) {
                    viewHolder.binding.compositionListItemTopContainer.setBackgroundColor(Color.TRANSPARENT)
                    viewHolder.binding.compositionListItemBookListTitleContainer.setBackgroundColor(Color.TRANSPARENT)
                    viewHolder.binding.compositionListItemBookList.setBackgroundColor(Color.TRANSPARENT)
                    viewHolder.binding.booklibraryuiCompositionFeatureGradient.visibility = View.VISIBLE
                    val gradientDrawable = resources.getDrawableCompat(
                        R.drawable.booklibraryui_composition_list_feature_item_gradient
                    ) as GradientDrawable
                    // Mutating gives this drawable its own state, so setting colours does not
                    // change other drawables loaded from the same resource.
                    gradientDrawable.mutate()

                    // Index 0 is the item colour and index 1 is the main background colour, so the
                    // gradient fades from the item colour into the page background.
                    val colors = IntArray(2) { i ->
                        when (i) {
                            0 -> itemColor
                            1 -> resources.getColor(R.color.booklibraryuiMainBackgroundColor)
                            else -> Color.RED
                        }
                    }

                    gradientDrawable.colors = colors
                    viewHolder.binding.booklibraryuiCompositionFeatureGradient.background = gradientDrawable
                }
            }
            CompositionViewModel.Item.Type.PODCAST -> {
                val viewHolder = holder as CompositionListViewHolder.Item
                val bookListItemContainer = viewHolder.binding.root.findViewById<View>(R.id.compositionListItemBook)

                // Update views' visibility
                viewHolder.binding.compositionListItemDescriptionContainer.visibility = View.VISIBLE
                bookListItemContainer.visibility = View.GONE
                viewHolder.binding.compositionListItemCoverWrapper.visibility = View.VISIBLE
                viewHolder.binding.compositionListItemPodcastEpisodeCount.visibility = View.VISIBLE

                // A missing book list counts as 0 episodes, and the plural text is still shown.
                val episodeCount = item.bookList?.size ?: 0
                val episodeCountText =
                    resources.getQuantityString(R.plurals.booklibraryui_podcast_episode_count, episodeCount, episodeCount)
                viewHolder.binding.compositionListItemPodcastEpisodeCount.text = episodeCountText

                val url = ScaledImageUrlProvider.scaledImageUrl(
                    item.imageUrl.toString(),
                    coverImageWidth,
                    0,
                    scale = 1
                )
                CoverImageLoading.loadImage(url, coverImageWidth, viewHolder.binding.compositionListItemCover)
                // The click is ignored when the item has no title or no book list. Otherwise the
                // guids of the listed books are passed on.
                viewHolder.binding.root.setOnClickListener {
                    val title = item.title ?: return@setOnClickListener
                    val bookList = item.bookList ?: return@setOnClickListener
                    val bookListGuids = bookList.map { it.remoteBook.guid }
                    listener.onPodcastSelected(title, bookListGuids)
                }

                // The overlay is updated only when the podcast item carries a book. Its view sits
                // inside the hidden embedded item.
                if (item.book != null) {
                    BookCoverOverlayHandler.updateCoverOverlay(
                        item.book,
                        BooklibraryuiBookCoverOverlayBinding.bind(bookListItemContainer.findViewById(R.id.booklibrary_book_cover_overlay)),
                        BookCoverOverlayProvider.Type.FEATURED_PODCAST
                    )
                }
            }
            CompositionViewModel.Item.Type.LINK -> {
                val viewHolder = holder as CompositionListViewHolder.Link
                val title = item.title ?: ""
                // The first item of an inline list gets no extra margin above its top divider.
                val removeTopSpace = item.inlineListPosition == 0
                val bookListName = item.bookListTitle ?: ""

                // Both dividers are always shown. The generic icon is suppressed when the item has
                // no icon identifier.
                linkListItemHelper.updateView(
                    context = layoutInflater.context,
                    binding = viewHolder.binding,
                    showTopDivider = true,
                    addMarginForTopDivider = !removeTopSpace,
                    showBottomDivider = true,
                    showGenericIconIfIdentifierIsNull = false,
                    linkTitle = title,
                    linkIconIdentifier = item.linkIcon,
                    onClickListener = {
                        listener.onBookListSelected(bookListName, title)
                    }
                )
            }
            CompositionViewModel.Item.Type.INLINE_BOOK -> {
                val viewHolder = holder as CompositionListViewHolder.InlineBook
                // Without a book the holder is not bound.
                val book = item.book ?: return
                bookListItemHelper.updateView(
                    viewHolder.binding,
                    book
                )
            }
            else -> {
                // Reached only for TITLE here. Only the title set up by the shared pass is shown;
                // the description and episode count are hidden and clicks are removed.
                val viewHolder = holder as CompositionListViewHolder.Item

                // Update views' visibility
                viewHolder.binding.compositionListItemDescriptionContainer.visibility = View.GONE
                viewHolder.binding.compositionListItemPodcastEpisodeCount.visibility = View.GONE
                // Removes a click listener a recycled PODCAST holder may carry.
                viewHolder.binding.root.setOnClickListener(null)
            }
        }
    }

    /**
     * Shared first pass for composition-layout items. It sets the description, applies one of
     * three colour sources, hides the feature gradient and then sets the titles.
     */
    private fun setBaseItemViewConfigurations(
        viewBinding: BooklibraryuiCompositionListItemBinding,
        item: CompositionViewModel.Item,
        itemBackgroundColor: Int?,
        resources: Resources,
        position: Int
    ) {
        with(viewBinding) {
            compositionListItemDescriptionText.text = item.description

            val bookListItemContainer = root.findViewById<View>(R.id.compositionListItemBook)
            // Configuration colours win and alternate by position. The item's own colour is next,
            // and the default configuration is the fallback.
            if (viewConfiguration != null) {
                applyColorConfiguration(
                    position, this, this@CompositionListAdapter,
                    item, viewConfiguration
                )
            } else if (itemBackgroundColor != null) {
                // itemBackgroundColor is non-null only when no configuration was supplied and the
                // item carries a colour.
                applyItemColor(
                    this, item,
                    this@CompositionListAdapter, resources,
                    bookListItemContainer, itemBackgroundColor
                )
            } else {
                applyColorConfiguration(
                    position, this, this@CompositionListAdapter,
                    item, defaultViewConfiguration
                )
            }
            // Reset feature gradient visibilities for all items
            booklibraryuiCompositionFeatureGradient.visibility = View.GONE
            // Titles are set after colouring, so visibility follows the item type and the
            // configuration flag regardless of which colour branch ran.
            setItemTitleTextAndVisibility(item, this)
        }
    }

    /**
     * Tints the four read/listen button images in the embedded book item. Each view must be an
     * ImageView for the cast to succeed.
     */
    private fun setIconColor(bookListItemContainer: View, color: Int) {
        val buttonContainer = bookListItemContainer.findViewById<View>(R.id.bookListReadButton)
        (buttonContainer as ImageView).setTintColorFromInt(color)
        val buttonDiskContainer = bookListItemContainer.findViewById<View>(R.id.bookListReadDiskButton)
        (buttonDiskContainer as ImageView).setTintColorFromInt(color)
        val listenButtonContainer = bookListItemContainer.findViewById<View>(R.id.bookListListenButton)
        (listenButtonContainer as ImageView).setTintColorFromInt(color)
        val listenButtonDiskContainer = bookListItemContainer.findViewById<View>(R.id.bookListListenDiskButton)
        (listenButtonDiskContainer as ImageView).setTintColorFromInt(color)
    }

    /**
     * Colours by row parity: position 0 uses the main colours, 1 the alternate, 2 the main again.
     * It also sets the separator and rebuilds the nested book list.
     */
    private fun applyColorConfiguration(
        position: Int,
        binding: BooklibraryuiCompositionListItemBinding,
        adapter: CompositionListAdapter,
        item: CompositionViewModel.Item,
        configuration: CompositionViewConfiguration
    ) {
        val isMainColor = position % 2 == 0
        val color = if (isMainColor) configuration.mainTextColor else configuration.alternateTextColor
        val backgroundColor = if (isMainColor) {
            configuration.mainBackgroundColor
        } else {
            configuration.alternateBackgroundColor
        }
        // The row root gets the background. In the item-colour path only the inner containers are
        // coloured instead.
        binding.root.setBackgroundColor(backgroundColor)

        with(binding) {
            compositionListItemBookListTitle.setTextColor(color)
            compositionListItemDescriptionText.setTextColor(color)
            compositionListItemTitle.setTextColor(color)

            booklibraryuiCompositionListItemBookAuthor.setTextColor(color)
            booklibraryuiCompositionListItemBookTitle.setTextColor(color)

            adapter.setListItemTitleSeparatorVisibility(item, this)
            adapter.setBookListVisibility(item, this)
        }
    }

    /**
     * Colours the containers with the item's colour. Text uses the item's text colour, or per-view
     * colour resources when there is none. The title separator is always hidden in this path.
     */
    private fun applyItemColor(
        binding: BooklibraryuiCompositionListItemBinding,
        item: CompositionViewModel.Item,
        adapter: CompositionListAdapter,
        resources: Resources,
        bookListItemContainer: View,
        itemColor: Int
    ) {
        binding.compositionListItemTopContainer.setBackgroundColor(itemColor)
        // An item text colour applies uniformly to all six text views, including the small title.
        if (item.textColor != null) {
            binding.compositionListItemBookListTitle.setTextColor(item.textColor)
            binding.compositionListItemDescriptionText.setTextColor(item.textColor)
            binding.compositionListItemTitle.setTextColor(item.textColor)

            binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(item.textColor)
            binding.booklibraryuiCompositionListItemBookTitle.setTextColor(item.textColor)
            binding.compositionListItemTitleSmall.setTextColor(item.textColor)
        } else {
            binding.compositionListItemBookListTitle.setTextColor(resources.getColor(R.color.booklibraryuiCompositionItemTitle))
            binding.compositionListItemDescriptionText.setTextColor(resources.getColor(R.color.booklibraryuiCompositionItemDescription))
            binding.compositionListItemTitle.setTextColor(resources.getColor(R.color.booklibraryuiCompositionItemTitle))

            binding.booklibraryuiCompositionListItemBookAuthor.setTextColor(resources.getColor(R.color.booklibraryuiCompositionItemBookAuthor))
            binding.booklibraryuiCompositionListItemBookTitle.setTextColor(resources.getColor(R.color.booklibraryuiCompositionItemBookTitle))
            binding.compositionListItemTitleSmall.setTextColor(resources.getColor(R.color.booklibraryuiCompositionItemTitleSmall))
        }
        binding.compositionListItemBookListTitleContainer.setBackgroundColor(itemColor)
        binding.compositionListItemBookList.setBackgroundColor(itemColor)
        binding.compositionListItemTitleSeparator.visibility = View.GONE

        // With the icon flag on, the same colour (item text colour, else the title colour
        // resource) tints the embedded buttons and is handed to the nested book list.
        if (adapter.useTextColorForBookItemIcons) {
            val iconAndTextColor = item.textColor ?: resources.getColor(R.color.booklibraryuiCompositionItemTitle)
            setIconColor(bookListItemContainer, iconAndTextColor)
            adapter.setBookListVisibility(item, binding, iconAndTextColor)
        } else {
            adapter.setBookListVisibility(item, binding)
        }
    }

    /**
     * The separator is shown only when the resource flag allows it and the item is not a PODCAST.
     * It is used only on the configuration colour path.
     */
    private fun setListItemTitleSeparatorVisibility(
        item: CompositionViewModel.Item,
        binding: BooklibraryuiCompositionListItemBinding
    ) {
        if (showListSeparator && item.type != CompositionViewModel.Item.Type.PODCAST) {
            binding.compositionListItemTitleSeparator.visibility = View.VISIBLE
        } else {
            binding.compositionListItemTitleSeparator.visibility = View.GONE
        }
    }

    /**
     * Every bind builds a new BookListAdapter and LinearLayoutManager and installs them, replacing
     * whatever a recycled holder had. PODCAST items and items without a book list hide the nested
     * list instead.
     */
    private fun setBookListVisibility(
        item: CompositionViewModel.Item,
        binding: BooklibraryuiCompositionListItemBinding,
        iconAndTextColor: Int? = null
    ) {
        if (item.type != CompositionViewModel.Item.Type.PODCAST && item.bookList != null) {
            binding.compositionListItemBookList.visibility = View.VISIBLE
            // Width calculation is tied to this nested list. Selections are routed through
            // onBookSelected, so they are logged before reaching the listener.
            val adapter = BookListAdapter(
                layoutInflater = layoutInflater,
                itemWidthCalculator = BookListItemWidthCalculator(
                    binding.compositionListItemBookList,
                    BookListAdapter.ListType.HORIZONTAL
                ),
                listType = BookCoverOverlayProvider.Type.FEATURED_BOOK_LIST_ITEM,
                shouldCalculateMaxHeightForUnifiedCoverContainerHeight = layoutInflater.context.resources
                    .getBoolean(R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height),
                iconAndTextColor = iconAndTextColor
            ) { book -> onBookSelected(book) }
            // The nested adapter is given the item's list; this branch runs only when that list is
            // non-null.
            adapter.setBooks(item.bookList)
            // The nested list scrolls horizontally, left to right.
            val layoutManager = LinearLayoutManager(layoutInflater.context, LinearLayoutManager.HORIZONTAL, false)
            binding.compositionListItemBookList.apply {
                this.layoutManager = layoutManager
                this.adapter = adapter
            }
        } else {
            binding.compositionListItemBookList.visibility = View.GONE
        }
    }

    /**
     * The count is 0 when there is no model or item list.
     */
    override fun getItemCount(): Int {
        return viewModel?.items?.size ?: 0
    }

    /**
     * Returns the Type ordinal, which onCreateViewHolder turns back into a Type. It returns -1
     * when there is no item at the position.
     */
    override fun getItemViewType(position: Int): Int {
        val item = viewModel?.items?.get(position)
        return item?.type?.ordinal ?: -1
    }

    /**
     * LIST items show their book-list title in its own container and hide the main title. Other
     * items show title text in the main title, or with both titles a small title above it, and
     * hide the book-list title container.
     */
    private fun setItemTitleTextAndVisibility(
        item: CompositionViewModel.Item,
        binding: BooklibraryuiCompositionListItemBinding
    ) {
        if (item.type == CompositionViewModel.Item.Type.LIST) {
            binding.compositionListItemTitle.visibility = View.GONE
            binding.compositionListItemBookListTitle.text = item.bookListTitle
            binding.compositionListItemBookListTitleContainer.visibility = visibilityForString(item.bookListTitle)
        } else {
            (viewConfiguration ?: defaultViewConfiguration).let { configuration ->
                if (item.hasBothTitles && configuration.shouldShowItemTitleAndBookListTitle) {
                    // In this case the item title moves to the small view, and the book-list title
                    // takes the main title view.
                    binding.compositionListItemTitleSmall.text = item.title
                    binding.compositionListItemTitleSmall.visibility = visibilityForString(item.title)
                    binding.compositionListItemTitle.text = item.bookListTitle
                    binding.compositionListItemTitle.visibility = visibilityForString(item.bookListTitle)
                    // The top margin is set to 0 so the main title sits directly under the small
                    // title. The other margins are kept.
                    val params = binding.compositionListItemTitle.layoutParams as LinearLayout.LayoutParams
                    params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin)
                } else {
                    // With only one title shown, the item title fills the main view and the small
                    // view is hidden.
                    binding.compositionListItemTitleSmall.visibility = View.GONE
                    binding.compositionListItemTitle.text = item.title
                    binding.compositionListItemTitle.visibility = visibilityForString(item.title)
                }
            }
            // The book-list title container is only for LIST items, so it is hidden for every
            // other type.
            binding.compositionListItemBookListTitleContainer.visibility = View.GONE
        }
    }

    /**
     * Null, empty and whitespace-only strings hide the view. Any other text shows it.
     */
    private fun visibilityForString(string: String?): Int {
        return if (string.isNullOrBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Logs the guid at debug level, then forwards the book to the listener. It is used by the
     * FEATURE_BOOK top container and the nested book lists.
     */
    private fun onBookSelected(book: LibraryEntry) {
        Log.debug { "${book.guid}" }
        listener.onBookSelected(book)
    }
}
