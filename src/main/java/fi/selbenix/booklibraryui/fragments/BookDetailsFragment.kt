/*
 * Shows the detail screen for one library entry, either as a whole book or as a single audiobook
 * track, as chosen by fragment arguments that the two factory methods write. The library entry
 * arrives through onBookLibraryUpdated and metadata through a cached-then-remote load. Both paths
 * end in updateAllViews, which rebuilds the header, buttons, description, song list, details and
 * related content. Download and open events from BookLoadingController reach the per-type
 * listeners, which refresh only button and progress state through updateDynamicViews. Asynchronous
 * providers are resolved by small callback classes, several of which read this fragment's internal
 * fields, so those fields are cleared and null-checked around the view and fragment lifecycles.
 */
package fi.selbenix.booklibraryui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import fi.selbenix.booklibraryui.ArticleOpener
import fi.selbenix.booklibraryui.BookCoverOverlayHandler
import fi.selbenix.booklibraryui.BookCoverOverlayProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.BookLibraryHolder
import fi.selbenix.booklibraryui.BookProgressOverlay
import fi.selbenix.booklibraryui.BookType
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.RelatedItemsHelper
import fi.selbenix.booklibraryui.analytics.AnalyticsLogger
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.audiobooks.Position
import fi.selbenix.booklibraryui.controllers.BookActionsMenuController
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.controllers.DetailSongListController
import fi.selbenix.booklibraryui.controllers.PositionUpdate
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFragmentBookDetailsBinding
import fi.selbenix.booklibraryui.entitlements.FailureReason
import fi.selbenix.booklibraryui.feed.LibraryContentFeedHolder
import fi.selbenix.booklibraryui.feed.MediaKind
import fi.selbenix.booklibraryui.fragments.details.DetailListMode
import fi.selbenix.booklibraryui.fragments.details.DownloadProgressTracker
import fi.selbenix.booklibraryui.fragments.details.configureBookActionsButton
import fi.selbenix.booklibraryui.fragments.details.detailViewStrings
import fi.selbenix.booklibraryui.fragments.details.isBookTypeAvailable
import fi.selbenix.booklibraryui.fragments.details.populateDetails
import fi.selbenix.booklibraryui.imageloading.CoverImageLoading
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.metadata.BookMetadata
import fi.selbenix.booklibraryui.ratings.RateViewPresenter
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readinglist.ReadingListViewController
import fi.selbenix.common.Guid
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.tryCatch
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.common.utils.CompatUtils
import fi.selbenix.common.utils.postDelayed
import fi.selbenix.rxjava.disposables.CompositeDisposable
import java.net.URL
import kotlin.jvm.internal.Ref

private const val KEY_BOOK_GUID = "almatalentkirjatbookguid"

private const val KEY_MEDIA_KIND = "mediakind"

private const val KEY_TRACK_GUID = "trackguid"

private const val KEY_VIEW_MODE = "detailmode"

class BookDetailsFragment :
    ActionBarUpdatingFragment()
{
    companion object
    {
        // Builds a fragment in book mode. The bookGuid, mediaKind and viewMode getters read these
        // same argument keys back. The media kind and view mode are stored as enum ordinals, so
        // reordering either enum changes how existing arguments are read.
        fun createBookDetailsFragment(libraryEntry: LibraryEntry): BookDetailsFragment
        {
            val fragment = BookDetailsFragment()
            val bundle = Bundle().apply {
                putString("almatalentkirjatbookguid", libraryEntry.guid.toString())
                putInt("mediakind", libraryEntry.kind.ordinal)
                putInt("detailmode", ViewMode.BOOK.ordinal)
            }
            fragment.arguments = bundle
            return fragment
        }

        // Builds a fragment in track mode. It carries the parent book's guid and kind plus the
        // track guid, which trackGuid returns and which closeFragmentIfBookNotAvailable also
        // checks against the library.
        fun createTrackDetailsFragment(bookLibraryEntry: BookLibraryEntry, trackGuid: Guid): BookDetailsFragment
        {
            val fragment = BookDetailsFragment()
            val bundle = Bundle().apply {
                putString("almatalentkirjatbookguid", bookLibraryEntry.guid.toString())
                putInt("mediakind", bookLibraryEntry.kind.ordinal)
                putInt("detailmode", ViewMode.TRACK.ordinal)
                putString("trackguid", trackGuid.toString())
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Non-null only from onCreateView until onDestroyView. Code that runs after the view is gone
     * reads null here and skips its UI work.
     */
    internal var binding: BooklibraryuiFragmentBookDetailsBinding? = null
    /**
     * Assigned in onBookLibraryUpdated before updateAllViews runs, so the metadata callbacks can
     * only refresh views once a library update has found the entry.
     */
    internal var book: BookLibraryEntry? = null
    /**
     * Written by the cached and remote metadata callbacks. It stays null until one of them
     * delivers, and while it is null the song list, details and related sections are not
     * populated.
     */
    internal var bookMetadata: BookMetadata? = null
    /**
     * Created in onCreateView only when the overlay resource flag is on. While it is null,
     * BookPositionUpdateCallback's update call does nothing.
     */
    internal var progressOverlay: BookProgressOverlay? = null
    /**
     * Created each time the actions menu opens and set back to null when the dialog closes.
     * updateDynamicViews pushes state into it only while it is non-null.
     */
    internal var bookActionsMenuController: BookActionsMenuController? = null
    internal var rateViewPresenter: RateViewPresenter? = null
    /**
     * Built at most once per view by configureReadingList, and reset in onDestroyView so the next
     * view gets a controller bound to its own buttons.
     */
    private var readingListController: ReadingListViewController? = null
    private var bookActionsButton: View? = null
    /**
     * The cover URL most recently sent to the blurred background. Repeated updateAllViews calls
     * with the same URL skip reloading the image.
     */
    private var loadedBackgroundCoverUrl: URL? = null
    /**
     * Set in onDestroy. The loading listeners check it so late download events do not show toasts
     * or try to open a book.
     */
    private var viewClosed = false

    //region Libraries
    private val epubListener = libraryEntryListener(BookType.EPUB)

    /**
     * One listener per book type, so startOpeningBookIfPending is told which format's event
     * arrived.
     */
    private val audiobookListener = libraryEntryListener(BookType.AUDIOBOOK)

    private val editionListener = libraryEntryListener(BookType.EDITION)

    /**
     * These providers are resolved asynchronously through get(callback), and the callbacks may run
     * after lifecycle changes.
     */
    private val metadataProvider = Provider.bookMetadataProvider
    private val bookPositions = Provider.bookPositions
    private val bookEventLogger = Provider.bookEventLogger
    private val ratingsProvider = Provider.ratingsProvider
    private val positionSyncService = Provider.positionSyncService
    private val readBooksListStore = Provider.readBooksListStore
    private val relatedItemsHelper = RelatedItemsHelper()
    private val disposeBag = CompositeDisposable()
    private val songListController = DetailSongListController()
    private val downloadProgressTracker = DownloadProgressTracker()
    private val coverInfoProvider = Provider.coverInfoProvider

    /**
     * Returns null until onCreate has read the cover width resource, or when no entry is given.
     * Otherwise the remote cover's width and height are passed to CoverImageLoading together with
     * that fixed width.
     */
    private fun coverDimensions(libraryEntry: BookLibraryEntry?): IntSize? {
        val coverImageWidth = coverImageWidth
        if (libraryEntry == null || coverImageWidth == null) {
            return null
        }
        return CoverImageLoading.coverDimensions(
            coverImageWidth,
            libraryEntry.remoteBook.coverWidth,
            libraryEntry.remoteBook.coverHeight
        )
    }

    //endregion

    //region Configuration
    override val actionBarId: Int? = null

    /**
     * A transparent action bar gets no title. Otherwise the title is the book's remote title,
     * which is null until the entry has loaded.
     */
    override val actionBarTitle: String?
        get() {
            if (hasTransparentActionBar)
                return null

            return book?.remoteBook?.title
        }

    /**
     * This and the three flags below read boolean resources each time they are accessed, and
     * return false while the fragment has no context.
     */
    private val hasTransparentActionBar: Boolean
        get() {
            val resources = context?.resources ?: return false
            return resources.getBoolean(R.bool.booklibraryui_book_detail_view_transparent_action_bar)
        }

    internal val showReviewCount: Boolean
        get() {
            val resources = context?.resources ?: return false
            return resources.getBoolean(R.bool.booklibraryui_show_review_count_container)
        }

    private val showSecondaryGradient: Boolean
        get() {
            val resources = context?.resources ?: return false
            return resources.getBoolean(R.bool.booklibraryui_show_secondary_gradient)
        }

    private val progressOverlayEnabled: Boolean
        get() {
            val resources = context?.resources ?: return false
            return resources.getBoolean(R.bool.booklibraryui_progress_overlay_enabled)
        }

    /**
     * Pixel width of the detail cover, read in onCreate. coverDimensions, and through it the
     * cover, background and song list, depends on it.
     */
    private var coverImageWidth: Int? = null

    /**
     * Read from Provider on every access rather than being cached in a field.
     */
    private val articleOpener: ArticleOpener
        get() = Provider.articleOpener

    private val bookLoadingController: BookLoadingController
        get() = Provider.bookLoadingController

    private val analytics: AnalyticsLogger
        get() = Provider.analyticsLogger

    /**
     * Parsed from the argument string on each access. It is null when there are no arguments or no
     * guid key, and in that case loading, position registration and analytics are all skipped.
     */
    private val bookGuid
        get() = arguments?.getString("almatalentkirjatbookguid")?.let { Guid.newGuid(it) }

    /**
     * When arguments exist, the stored ordinal is always used, and Bundle.getInt returns 0 for a
     * missing key, which selects the first MediaKind. The fallbacks to book?.kind and then BOOK
     * apply only when arguments is null.
     */
    private val mediaKind
        get() = (
            arguments?.let { MediaKind.values()[it.getInt("mediakind")] } ?: book?.kind ?: MediaKind.BOOK
        )

    /**
     * Also ordinal-based. A missing key reads as 0, which selects BOOK.
     */
    private val viewMode
        get() = arguments?.let { ViewMode.values()[it.getInt("detailmode")] } ?: ViewMode.BOOK

    /**
     * Present only for fragments built by createTrackDetailsFragment.
     */
    private val trackGuid
        get() = arguments?.getString("trackguid")?.let{ Guid.newGuid(it) }

    //endregion

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The analytics call is posted with zero delay, so it runs on a later pass of the current
        // looper, after onCreate has returned.
        AndroidVersionUtils
            .currentLooperHandler()
            .postDelayed(0L) {
                bookGuid?.let { analytics.didOpenBookDetailsView(lifecycleActivity, it) }
            }

        // The first metadata delivered, whether cached or remote, is logged once as the open
        // event.
        loadMetadata {
            bookEventLogger.get(OnCreateLogCallback(it))
        }

        // Waits for both providers. The result indices follow the order of the list, so index 0 is
        // the ratings provider and index 1 is the event logger. The presenter is built only when
        // ratings are available and the guid is known, and the event logger may be null.
        Singles.all(listOf(ratingsProvider.single, bookEventLogger.single)) { result ->
            val rateProvider = (result[0] as Optional<RatingsProvider>).value
            val bookLogger = (result[1] as Optional<BookEventLogger>).value
            val bookGuid = bookGuid

            if (rateProvider != null && bookGuid != null) {
                rateViewPresenter = RateViewPresenter(rateProvider, bookGuid, bookLogger, Provider.tokenProvider)
            }
        }

        // Must be set before coverDimensions can return a size. A missing context leaves it null,
        // and cover sizing is then skipped.
        coverImageWidth = context?.resources?.getDimensionPixelSize(R.dimen.booklibraryui_book_detail_cover_width)
        bookLoadingController.clearPromptState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val binding = BooklibraryuiFragmentBookDetailsBinding.inflate(inflater, container, false)
        this.binding = binding

        // The cast assumes the scroll view's parent is a FrameLayout. With a transparent bar the
        // content starts at the top, under the bar; otherwise it is pushed down by the bar's
        // height.
        val layoutParams = binding.booklibraryuiDetailScrollView.layoutParams as FrameLayout.LayoutParams
        if (hasTransparentActionBar) {
            layoutParams.topMargin = 0
            binding.booklibraryCustomActionBar.root.setBackgroundColor(Color.TRANSPARENT)
        } else {
            layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.booklibraryui_action_bar_height)
        }

        val header = binding.booklibraryuiDetailCoverHeaderContainer
        inflateTitleAuthorView(inflater, header)

        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailReviewCountContainer.visibility = if (showReviewCount) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiSecondaryGradient.visibility = if (showSecondaryGradient) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The overlay exists only when the resource flag enables it. Every later overlay update is
        // then a no-op.
        if (progressOverlayEnabled) {
            progressOverlay = BookProgressOverlay(binding.root.context)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies the current library right away when a content feed already exists, instead of
        // waiting for the next library listener event.
        if (LibraryContentFeedHolder.hasLibraryContentFeed) {
            BookLibraryHolder.bookLibrary?.let { onBookLibraryUpdated(it) }
        }

        bookActionsButton = view.configureBookActionsButton(viewMode) { openBookActionsMenu() }

        // Registers bookPositionListener for this guid. onDestroy schedules the matching cleanup
        // through BookPositionDestroyCallback.
        bookGuid?.let {
            bookPositions.get(OnViewCreatedRegisterCallback(it, this))
        }

        // These subscriptions are tied to the view. onDestroyView clears them so the bag can be
        // reused, and onDestroy disposes the bag.
        disposeBag.addAll(
            relatedItemsHelper.bookSelected.subscribe { onBookSelected(it) },
            songListController.didClickCover.subscribe { openAudiobook(it) },
            songListController.didClickItem.subscribe { showDetailsForTrack(it) }
        )
    }

    override fun onResume() {
        super.onResume()

        val bookGuid = bookGuid
        if (bookGuid != null) {
            // Each resume checks that the book, and in track mode also the track, still exists in
            // the library, and pops the fragment if not.
            bookPositions.get(BookPositionResumeCallback(bookGuid))
            closeFragmentIfBookNotAvailable(bookGuid, trackGuid)
        } else {
            // With no book guid, the book lookup yields null, so this call always pops the
            // fragment.
            closeFragmentIfBookNotAvailable()
        }

        // Position uploads are triggered on every resume once the sync service resolves.
        positionSyncService.get(OnResumeUploadCallback)
    }

    override fun onBookLibraryUpdated(bookLibrary: BookLibrary) {
        val bookGuid = this.bookGuid ?: return
        // Closing is checked first, so a removed book or track pops the fragment before any views
        // are touched.
        if (closeFragmentIfBookNotAvailable(bookGuid, trackGuid)) {
            return
        }
        val libraryEntry = bookLibrary.book(bookGuid) ?: return

        // The previous entry is unregistered before the new one is registered, so repeated library
        // updates do not stack listeners. book is null on the first call.
        bookLoadingController.unregister(book, epubListener, audiobookListener, editionListener)
        bookLoadingController.register(libraryEntry, epubListener, audiobookListener, editionListener)

        // Removing before adding keeps the song list controller registered only once, however many
        // updates arrive.
        bookLibrary.removeAudiobookPlayerEventListener(songListController)
        bookLibrary.addAudiobookPlayerEventListener(songListController)

        // Assigned before updateAllViews because the metadata and position callbacks read
        // fragment.book.
        book = libraryEntry
        updateAllViews(libraryEntry)
    }

    /**
     * Opens the audiobook at the start of one track. The track's index in audioItems is used as
     * the spine index, with zero offsets. For example, with items [a, b, c] and track b, it opens
     * Position(1, 0L, 0.0). It does nothing when the track or audioItems is missing, since the
     * index is then -1.
     */
    private fun openAudiobook(trackGuid: Guid) {
        val book = book ?: return
        val metadata = bookMetadata ?: return
        val spineIndex = metadata.audioItems?.indexOfFirst { it.guid == trackGuid } ?: -1
        if (spineIndex >= 0)
        {
            val position = Position(spineIndex, 0L, 0.0)
            bookLoadingController.openAudiobook(book, lifecycleActivity, position)
        }
    }

    /**
     * Returns true, after popping, when the book is not in the current library (including when
     * there is no library) or when a track was asked for and is not found. popBackStack runs
     * inside tryCatch, so any exception it throws is not propagated, and the result is still
     * returned.
     */
    private fun closeFragmentIfBookNotAvailable(bookGuid: Guid? = null, trackGuid: Guid? = null): Boolean {
        val book = bookGuid?.let { BookLibraryHolder.bookLibrary?.book(it) }
        val track = trackGuid?.let { BookLibraryHolder.bookLibrary?.albumTrack(it) }
        val shouldCloseFragment = book == null || (trackGuid != null && track == null)

        if (shouldCloseFragment) {
            tryCatch {
                CompatUtils.getCompatFragmentManager(this)?.popBackStack()
            }
        }

        return shouldCloseFragment
    }

    override fun onDestroyView() {
        // Clearing binding makes callbacks that finish after the view is destroyed skip their
        // work. Resetting the URL and the reading list controller makes the next view load its
        // background and build its own controller.
        binding = null
        loadedBackgroundCoverUrl = null
        readingListController = null

        relatedItemsHelper.onDestroyView()
        disposeBag.clear()

        super.onDestroyView()
    }

    override fun onDestroy() {
        // Set before unregistering so that listener calls fired during teardown already return
        // early.
        viewClosed = true

        bookLoadingController.unregister(book, epubListener, audiobookListener, editionListener)

        BookLibraryHolder.bookLibrary?.removeAudiobookPlayerEventListener(songListController)
        // The position listener is cleaned up asynchronously once BookPositions resolves.
        bookGuid?.let { bookPositions.get(BookPositionDestroyCallback(it, this)) }
        disposeBag.dispose()

        super.onDestroy()
    }

    /**
     * Does nothing without a guid. The BooleanRef is shared between the cached and the remote
     * callback: once the cached one has delivered metadata, the remote one skips
     * firstLoadCallback. If the cache is empty and the remote load succeeds, the remote callback
     * calls it instead.
     */
    private fun loadMetadata(firstLoadCallback: (BookMetadata) -> Unit) {
        val bookGuid = bookGuid ?: return
        val mediaKind = mediaKind
        val hasCalledCallbackRef = Ref.BooleanRef()

        metadataProvider.get(LoadMetadataProviderCallback(bookGuid, mediaKind, this, hasCalledCallbackRef, firstLoadCallback))
    }

    private fun configureReadingList(binding: BooklibraryuiFragmentBookDetailsBinding) {
        // Built once per view; later updates go through readingListController.update().
        if (readingListController != null)
            return

        // With no entry yet, no controller is built. A later updateAllViews will try again.
        val book = book ?: return
        readingListController = ReadingListViewController(
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButton,
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButtonLabel,
            book,
            Provider.tokenProvider,
        )
    }

    /**
     * In track mode the reading list button becomes an add-to-playlist button, so its selected
     * state and label are overwritten. The click opens AddToPlaylistFragment only when both the
     * book and the track guid are known. This runs on every updateAllViews and replaces the click
     * listener each time.
     */
    private fun configureAddToPlaylist(binding: BooklibraryuiFragmentBookDetailsBinding) {
        val button = binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButton

        button.isSelected = false

        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryReadingListButtonLabel.text = getString(R.string.booklibraryui_secondary_add_to_playlist)

        button.setOnClickListener {
            val bookGuid = bookGuid
            val trackGuid = trackGuid
            if (bookGuid != null && trackGuid != null) {
                val addToPlaylistFragment = AddToPlaylistFragment.create(bookGuid, trackGuid)
                BookLibraryController.openFragmentInCurrentTab(addToPlaylistFragment)
            }
        }
    }
    //endregion

    //region Book Description
    internal fun updateAllViews(libraryEntry: BookLibraryEntry, metadataUpdated: Boolean = false) {
        context ?: return
        val binding = binding ?: return
        when (viewMode) {
            ViewMode.BOOK -> configureReadingList(binding)
            ViewMode.TRACK -> configureAddToPlaylist(binding)
        }
        // The cover is sized and loaded only once coverDimensions is known, which needs both the
        // configured width and the entry.
        coverDimensions(libraryEntry)?.let { dimensions ->
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover.layoutParams.width = dimensions.width
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover.layoutParams.height = dimensions.height
            CoverImageLoading.loadCover(
                libraryEntry.remoteBook.coverUrl,
                binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCover,
                dimensions.width,
                dimensions.height,
            )
        }
        // Whether each format button is visible depends on the entry and on the current metadata,
        // so this can change when metadata arrives later.
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton.visibility = if (isBookTypeAvailable(BookType.AUDIOBOOK, libraryEntry, bookMetadata)) View.VISIBLE else View.GONE
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton.visibility = if (isBookTypeAvailable(BookType.EPUB, libraryEntry, bookMetadata)) View.VISIBLE else View.GONE
        if (isBookTypeAvailable(BookType.EDITION, libraryEntry, bookMetadata)) {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.visibility = View.VISIBLE
            // When an EPUB also exists, the edition button gets a different label from its plain
            // read text.
            if (libraryEntry.remoteBook.hasEpub) {
                binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButtonText.setText(R.string.booklibraryui_read_edition)
            } else {
                binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButtonText.setText(R.string.booklibraryui_read)
            }
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton.visibility = View.GONE
        }
        // The secondary download button is shown only in book mode, and only when the remote book
        // has any downloads.
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.visibility = if (libraryEntry.remoteBook.hasAnyDownloads && viewMode == ViewMode.BOOK) View.VISIBLE else View.GONE

        detailViewStrings(viewMode, libraryEntry, bookMetadata, trackGuid).let { strings ->
            setTitleAuthorStrings(binding.booklibraryuiDetailCoverHeaderContainer, strings.mainTitle, strings.subTitle)
            binding.bookDetailsDescription.text = strings.description

            // With a review text, the review container is shown and its own article button is used
            // when an article id exists. With only an article id, the button under the description
            // is used. With neither, the description button and the review container are both
            // hidden.
            if (strings.review != null) {
                binding.bookDetailsReview.text = strings.review
                binding.bookDetailsReviewContainer.visibility = View.VISIBLE
                if (strings.articleId != null) {
                    binding.bookDetailReviewReviewButton.visibility = View.VISIBLE
                    binding.bookDetailReviewReviewButton.setOnClickListener { articleOpener.openArticle(strings.articleId) }
                } else {
                    binding.bookDetailReviewReviewButton.visibility = View.GONE
                }
            } else if (strings.articleId != null) {
                binding.bookDetailDescriptionReviewButton.visibility = View.VISIBLE
                binding.bookDetailDescriptionReviewButton.setOnClickListener { articleOpener.openArticle(strings.articleId) }
            } else {
                binding.bookDetailDescriptionReviewButton.visibility = View.GONE
                binding.bookDetailsReviewContainer.visibility = View.GONE
            }
        }

        // populate track list and detailed metadata
        bookMetadata?.let {metadata ->
            populateSongs(binding, metadata)

            // Book mode lists details in two columns and track mode in one, as the DetailListMode
            // names suggest.
            val detailMode = when (viewMode) {
                ViewMode.BOOK -> DetailListMode.DOUBLE
                ViewMode.TRACK -> DetailListMode.SINGLE
            }

            populateDetails(binding.bookDetailsDetailContainer, metadata, trackGuid, detailMode)
            relatedItemsHelper.populateRelatedContent(
                binding.bookDetailsRelatedContainer,
                metadata.guid,
                metadata.related,
                metadataUpdated
            )
        }

        // update positions
        bookPositions.get(UpdateAllViewsPositionCallback(libraryEntry))

        // Update rating view
        ratingsProvider.get(UpdateAllViewsRatingCallback(libraryEntry, binding, this))

        // Update secondary buttons
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryContainer.visibility = View.VISIBLE

        // Update cover overlay
        val coverOverlay = binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiCoverOverlay
        // The cover overlay is refreshed on every full update, using the book-details overlay
        // type.
        BookCoverOverlayHandler.updateCoverOverlay(libraryEntry, coverOverlay, BookCoverOverlayProvider.Type.BOOK_DETAILS)

        // adding or removing to reading list
        readingListController?.update()

        // Button and progress state comes last, then the background, which reloads only when the
        // cover URL changes.
        updateDynamicViews(libraryEntry)
        updateBackgroundCover(binding, libraryEntry)
    }

    /**
     * The cheap refresh, run on every load and progress event. It updates the progress, the format
     * buttons and the download button, and the open actions menu if there is one.
     */
    private fun updateDynamicViews(libraryEntry: BookLibraryEntry) {
        // update buttons
        val binding = binding ?: return
        downloadProgressTracker.updateDownloadProgress(binding.booklibraryuiDetailCoverHeaderContainer, libraryEntry)
        setButtonStates(binding, libraryEntry)
        updateSecondaryButtons(binding, libraryEntry)

        // Dynamic book actions menu properties
        val bookActionsController = bookActionsMenuController
        // The menu's read state is refreshed only while the menu exists, that is, between opening
        // and closing it.
        if (bookActionsController != null)
            readBooksListStore.get(UpdateDynamicViewsCallback(libraryEntry, bookActionsController))
    }

    /**
     * A click does nothing when the entry is fully downloaded. While anything is downloading, a
     * click stops it and refreshes at once. Otherwise it starts every format the remote book
     * offers. The three states map to the views as follows: fully downloaded is selected,
     * downloading is activated with the cancel label, and anything else is neither.
     */
    private fun updateSecondaryButtons(binding: BooklibraryuiFragmentBookDetailsBinding, libraryEntry: BookLibraryEntry) {
        binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.setOnClickListener{
            if (libraryEntry.isFullyDownloaded) return@setOnClickListener

            if (libraryEntry.isAnythingDownloading) {
                libraryEntry.stopLoading()
                updateDynamicViews(libraryEntry)
            } else {
                loadEpubIfAvailable(libraryEntry)
                loadAudiobookIfAvailable(libraryEntry)
                loadEditionIfAvailable(libraryEntry)
            }
        }

        if (libraryEntry.isFullyDownloaded) {
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected = true
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated = false
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text = resources.getString(R.string.booklibraryui_detail_secondary_download_selected)
        } else if (libraryEntry.isAnythingDownloading) {
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected = false
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated = true
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text = resources.getString(R.string.booklibraryui_detail_secondary_cancel_download)
        } else {
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isSelected = false
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButton.isActivated = false
            binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryDownloadButtonLabel.text = resources.getString(R.string.booklibraryui_detail_secondary_download_unselected)
        }
    }


    /**
     * Runs only when the blurred background resource flag is on. The URL is recorded after the
     * load is started, so later updates with the same URL, such as the ones during a download, do
     * not reload the blur.
     */
    private fun updateBackgroundCover(
        binding: BooklibraryuiFragmentBookDetailsBinding,
        libraryEntry: BookLibraryEntry
    ) {
        val isBlurredCoverEnabled = resources.getBoolean(R.bool.booklibraryui_blurred_background_cover_enabled)
        if (!isBlurredCoverEnabled)
            return

        val coverUrl = libraryEntry.remoteBook.coverUrl
        if (coverUrl == loadedBackgroundCoverUrl)
            return

        // Without cover dimensions nothing is loaded and the URL is not recorded, so the next
        // update tries again.
        val dimensions = coverDimensions(libraryEntry) ?: return
        CoverImageLoading.loadBlurredCover(context, coverUrl, binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsBlurredCover, dimensions.width, dimensions.height)
        loadedBackgroundCoverUrl = coverUrl
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsCoverGradient.visibility = View.VISIBLE
        binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsBlurredCover.visibility =  View.VISIBLE
    }

    /**
     * A format button is disabled only while that format is downloading and not yet presentable.
     * For example, an audiobook that is DOWNLOADING but not PRESENTABLE gets a disabled listen
     * button, and it is enabled again once it becomes presentable or leaves the downloading state.
     */
    private fun setButtonStates(binding: BooklibraryuiFragmentBookDetailsBinding, libraryEntry: BookLibraryEntry) {
        // audiobook button
        val isDownloadingAudiobook = libraryEntry.audiobookState == BookLibraryEntry.State.DOWNLOADING
        val isAudiobookPresentable = libraryEntry.audiobookPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
        val listenButton = binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsListenButton
        listenButton.setOnClickListener {
            // Book mode opens the whole audiobook. Track mode opens it at the fragment's track,
            // and only logs a warning if the track guid is missing.
            if (viewMode == ViewMode.BOOK) {
                openAudiobook(libraryEntry)
            } else {
                val trackId = trackGuid
                if (trackId == null) {
                    Log.warn { "Track id not available" }
                } else {
                    openAudiobook(trackId)
                }
            }
        }

        if (isDownloadingAudiobook) {
            listenButton.isEnabled = isAudiobookPresentable
        } else {
            listenButton.isEnabled = true
        }

        // epub button
        val isDownloadingEpub = libraryEntry.epubState == BookLibraryEntry.State.DOWNLOADING
        val isEpubPresentable = libraryEntry.epubPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
        val readButton = binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsReadButton
        readButton.setOnClickListener { openEpub(libraryEntry) }
        if (isDownloadingEpub) {
            readButton.isEnabled = isEpubPresentable
        } else {
            readButton.isEnabled = true
        }

        // edition button
        val isDownloadingEdition = libraryEntry.editionState == BookLibraryEntry.State.DOWNLOADING
        val isEditionPresentable = libraryEntry.editionPresentationState == BookLibraryEntry.PresentationState.PRESENTABLE
        val editionButton = binding.booklibraryuiDetailCoverHeaderContainer.bookDetailsEditionButton
        editionButton.setOnClickListener { openEdition(libraryEntry) }
        if (isDownloadingEdition) {
            editionButton.isEnabled = isEditionPresentable
        } else {
            editionButton.isEnabled = true
        }

        // download progress
        val isDownloading = isDownloadingAudiobook || isDownloadingEpub || isDownloadingEdition
        val downloadProgress = binding.booklibraryuiDetailCoverHeaderContainer.booklibraryuiDetailSecondaryProgress
        // INVISIBLE rather than GONE, so the progress view keeps its place in the layout when
        // idle.
        downloadProgress.visibility = if (isDownloading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A fresh controller is stored before the asynchronous store lookup, because
     * OpenBookActionsMenuCallback shows the menu through this field. The callback does nothing if
     * the field has been cleared by then.
     */
    private fun openBookActionsMenu() {
        val activity = lifecycleActivity ?: return
        val book = book ?: return
        bookActionsMenuController = BookActionsMenuController(bookActionsListener)
        readBooksListStore.get(OpenBookActionsMenuCallback(book, this, activity))
    }

    /**
     * These load helpers start a download only when the remote book offers that format, and
     * refresh the buttons at once without waiting for listener events.
     */
    private fun loadEpubIfAvailable(libraryEntry: BookLibraryEntry) {
        if (libraryEntry.remoteBook.hasEpub) {
            bookLoadingController.loadEpub(libraryEntry)
            updateDynamicViews(libraryEntry)
        }
    }

    private fun openEpub(libraryEntry: BookLibraryEntry) {
        bookLoadingController.openEpub(libraryEntry, lifecycleActivity)
        updateDynamicViews(libraryEntry)
    }

    private fun loadAudiobookIfAvailable(libraryEntry: BookLibraryEntry) {
        if (libraryEntry.remoteBook.hasAudio) {
            bookLoadingController.loadAudiobook(libraryEntry)
            updateDynamicViews(libraryEntry)
        }
    }

    private fun openAudiobook(libraryEntry: BookLibraryEntry) {
        bookLoadingController.openAudiobook(libraryEntry, lifecycleActivity)
        updateDynamicViews(libraryEntry)
    }

    private fun loadEditionIfAvailable(libraryEntry: BookLibraryEntry) {
        if (libraryEntry.remoteBook.hasEdition) {
            bookLoadingController.loadEdition(libraryEntry)
            updateDynamicViews(libraryEntry)
        }
    }

    private fun openEdition(libraryEntry: BookLibraryEntry) {
        bookLoadingController.openEdition(libraryEntry, lifecycleActivity)
        updateDynamicViews(libraryEntry)
    }
    //endregion

    //region Positions
    internal val bookPositionListener = PositionUpdate(true) { guid, marker, position ->
        val binding = binding ?: return@PositionUpdate
        readBooksListStore.get(BookPositionUpdateCallback(guid, this, binding, marker, position))
    }
    //endregion

    //region Loading
    private fun libraryEntryListener(bookType: BookType) = object : BookLibraryEntry.Listener {
        override fun onLoadWillStart(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            Log.debug { "" }
            if (viewClosed) return
            updateDynamicViews(bookLibraryEntry)
        }

        override fun onLoadDidStart(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            Log.debug { "" }
            updateDynamicViews(bookLibraryEntry)
        }

        override fun onLoadStartFailed(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            Log.debug { "" }
            if (viewClosed) return
            Toast.makeText(context, R.string.booklibraryui_could_not_start_download, Toast.LENGTH_LONG).show()
            updateDynamicViews(bookLibraryEntry)
        }

        override fun onChangedPresentationState(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            Log.debug { "" }
            if (viewClosed) return
            // A presentation-state change may make a pending open possible, so the controller is
            // asked to open this format if an open was requested earlier.
            bookLoadingController.startOpeningBookIfPending(bookLibraryEntry, bookType, lifecycleActivity)
            updateDynamicViews(bookLibraryEntry)
        }

        override fun onDownloadProgress(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            Log.verbose { "" }
            if (viewClosed) return
            updateDynamicViews(bookLibraryEntry)
        }

        override fun onLoadCompleted(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            Log.debug { "" }
            if (viewClosed) return
            bookLoadingController.startOpeningBookIfPending(bookLibraryEntry, bookType, lifecycleActivity)
            updateDynamicViews(bookLibraryEntry)
        }

        override fun onLoadStopped(bookLibraryEntry: BookLibraryEntry, userInfo: Any?) {
            Log.debug { "" }
            if (viewClosed) return
            updateDynamicViews(bookLibraryEntry)
        }

        override fun onLoadFailed(bookLibraryEntry: BookLibraryEntry, failureReason: FailureReason, userInfo: Any?) {
            Log.warn { "$bookLibraryEntry: $failureReason" }
            if (viewClosed) return
            // Only failure reasons that map to a message show a toast. The buttons are refreshed
            // in every case.
            errorToastMessage(failureReason)?.let { message -> Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
            updateDynamicViews(bookLibraryEntry)
        }
    }

    /**
     * Access and entitlement failures return null, so no toast is shown. NotFound gets its own
     * message, and every other reason gets the generic download failure text. The when has no else
     * branch, so a new FailureReason case will not compile until it is mapped here.
     */
    private fun errorToastMessage(failureReason: FailureReason): Int? {
        return when (failureReason) {
            is FailureReason.MissingMetadata -> R.string.booklibraryui_download_failed
            FailureReason.Network -> R.string.booklibraryui_download_failed
            FailureReason.NoEntitlements -> null
            FailureReason.NoAccess -> null
            FailureReason.BookDownloadFailed -> R.string.booklibraryui_download_failed
            FailureReason.Other -> R.string.booklibraryui_download_failed
            FailureReason.NotFound -> R.string.booklibraryui_download_failed_not_found
        }
    }
    //endregion

    private fun populateSongs(binding: BooklibraryuiFragmentBookDetailsBinding, book: BookMetadata) {
        // Track mode shows no song list.
        if (viewMode == ViewMode.TRACK) {
            return
        }
        
        // The parameter named book is the metadata, while this.book is the library entry, which
        // supplies the player and the cover size.
        val player = this.book?.existingAudiobookPlayer()
        val dimensions = coverDimensions(this.book)
        val resources = resources
        val layoutInflater = layoutInflater
        // Nothing is populated until the cover dimensions are known, which needs both the entry
        // and the cover width.
        if (dimensions == null || resources == null || layoutInflater == null) {
            return
        }

        songListController.populateSongs(
            binding.bookDetailsSongsContainer,
            book,
            dimensions,
            resources,
            layoutInflater,
            player,
            coverInfoProvider.get()
        )
    }

    /**
     * Selecting a related item opens a new details fragment in book mode on the current tab.
     */
    private fun onBookSelected(libraryEntry: LibraryEntry) {
        val fragment = createBookDetailsFragment(libraryEntry)
        BookLibraryController.openFragmentInCurrentTab(fragment)
    }

    /**
     * Opens a track-mode details fragment for the same book. It needs the loaded entry.
     */
    private fun showDetailsForTrack(trackGuid: Guid) {
        val book = book ?: return
        val fragment = createTrackDetailsFragment(book, trackGuid)
        BookLibraryController.openFragmentInCurrentTab(fragment)
    }

    private val bookActionsListener = object : BookActionsMenuController.Listener {
        override fun onDidCloseDialog() {
            // After the dialog closes, updateDynamicViews stops pushing state into the old
            // controller.
            bookActionsMenuController = null
        }

        // Download requests go through the load helpers, so a format that the remote book lacks is
        // ignored. Delete calls go straight to the entry. Any other action is logged for the three
        // known types, and other book types are ignored.
        override fun onDidClickItem(type: BookType, action: BookActionsMenuController.Action) {
            val book = book ?: return
            when (type) {
                BookType.EPUB -> when (action) {
                    BookActionsMenuController.Action.DOWNLOAD -> loadEpubIfAvailable(book)
                    BookActionsMenuController.Action.DELETE -> book.deleteEpub()
                    else -> Log.warn { "Invalid action: $action" }
                }
                BookType.AUDIOBOOK -> when (action) {
                    BookActionsMenuController.Action.DOWNLOAD -> loadAudiobookIfAvailable(book)
                    BookActionsMenuController.Action.DELETE -> book.deleteAudiobook()
                    else -> Log.warn { "Invalid action: $action" }
                }
                BookType.EDITION -> when (action) {
                    BookActionsMenuController.Action.DOWNLOAD -> loadEditionIfAvailable(book)
                    BookActionsMenuController.Action.DELETE -> book.deleteEdition()
                    else -> Log.warn { "Invalid action: $action" }
                }
                else -> {}
            }
        }

        // Only the two read-state actions are handled. Any other action returns without touching
        // the store.
        override fun onDidClickMarkAsRead(action: BookActionsMenuController.Action) {
            val bookGuid = bookGuid ?: return
            val markAsRead = when (action) {
                BookActionsMenuController.Action.MARK_AS_READ -> true
                BookActionsMenuController.Action.MARK_AS_UNREAD -> false
                else -> return
            }
            readBooksListStore.get(MarkAsReadCallback(bookGuid, markAsRead))
        }
    }

    /**
     * Stored in fragment arguments by ordinal, so the order of these constants must not change.
     */
    enum class ViewMode {
        BOOK,
        TRACK,
    }
}
