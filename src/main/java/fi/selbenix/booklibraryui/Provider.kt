/*
 * Holds the library UI's shared dependencies in one process-wide object. The host app calls
 * configure once to install the required collaborators, the optional hooks and the article opener.
 * The service slots below are filled and read through their wrapper objects instead, and other
 * classes, such as RelatedItemsHelper, read from both groups. Reading a lateinit property before
 * configure has run throws UninitializedPropertyAccessException.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.analytics.AnalyticsLogger
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.controllers.BookPositions
import fi.selbenix.booklibraryui.controllers.LibraryFilterController
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.model.LibraryEntryProvider
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.common.Optional
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.promise.ProviderCurrentValueWrapper
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.shared.TokenProvider

/**
 * Being a Kotlin object, this is a single instance for the whole process, so every screen sees the
 * same values and any later configure call replaces them for all readers.
 */
object Provider {
    /**
     * The private setter means only configure can assign these, while the internal getter keeps
     * them visible only inside this module.
     */
    internal lateinit var tokenProvider: TokenProvider
        private set
    internal lateinit var analyticsLogger: AnalyticsLogger
        private set
    internal lateinit var bookLoadingController: BookLoadingController
        private set
    /**
     * These nullable hooks stay null when the host does not supply them, so callers must handle
     * their absence.
     */
    internal var navigationDelegate: LibraryNavigationDelegate? = null
        private set
    internal var coverOverlayProvider: BookCoverOverlayProvider? = null
        private set
    internal lateinit var articleOpener: ArticleOpener
        private set
    internal var categoryListIconProvider: CategoryListIconProvider? = null
        private set

    /**
     * Calling this again overwrites every property. Any optional hook left out is reset to null,
     * not kept from the earlier call.
     */
    fun configure(
        tokenProvider: TokenProvider,
        analyticsLogger: AnalyticsLogger,
        bookLoadingController: BookLoadingController,
        articleOpener: ArticleOpener? = null,
        navigationDelegate: LibraryNavigationDelegate? = null,
        coverOverlayProvider: BookCoverOverlayProvider? = null,
        categoryListIconProvider: CategoryListIconProvider? = null,
    ) {
        this.tokenProvider = tokenProvider
        this.analyticsLogger = analyticsLogger
        this.bookLoadingController = bookLoadingController
        // A null article opener is replaced with the default, so articleOpener is always
        // initialised once configure has run.
        this.articleOpener = articleOpener ?: defaultArticleOpener()
        this.navigationDelegate = navigationDelegate
        this.coverOverlayProvider = coverOverlayProvider
        this.categoryListIconProvider = categoryListIconProvider
    }

    /**
     * An empty anonymous object compiles only if every ArticleOpener member has a default body, so
     * this opener relies entirely on those defaults.
     */
    private fun defaultArticleOpener() = object : ArticleOpener {
    }

    /**
     * These slots are set up at class load and do not depend on configure. Optional<...> type
     * arguments mark services that may be absent at runtime, and their consumers must check the
     * wrapped value.
     */
    internal val bookPositions = ProviderSingleWrapper<BookPositions>()
    internal val eventLogger = ProviderSingleWrapper<Optional<LibraryEventLogger>>()
    internal val bookEventLogger = ProviderSingleWrapper<Optional<BookEventLogger>>()
    internal val readingListController = ProviderSingleWrapper<ReadingListController>()
    internal val ratingsProvider = ProviderSingleWrapper<Optional<RatingsProvider>>()
    internal val lastAccessedStore = ProviderSingleWrapper<LastAccessedStore>()
    internal val positionSyncService = ProviderSingleWrapper<Optional<PositionSyncService>>()
    internal val readBooksListStore = ProviderSingleWrapper<Optional<ReadBooksListStore>>()
    internal val recommendationsFetch = ProviderSingleWrapper<Optional<CompositionRecommendationsFetch>>()
    internal val libraryFilterController = ProviderSingleWrapper<LibraryFilterController>()
    /**
     * The app config uses a different wrapper type from the other slots.
     */
    internal val bookLibraryAppconfig = ProviderCurrentValueWrapper<Optional<BookLibraryAppconfig>>()
    internal val bookLibraryCategories = ProviderSingleWrapper<BookLibraryCategories>()
    internal val bookMetadataProvider = ProviderSingleWrapper<BookMetadataProvider>()
    internal val relatedItemsProcessor = ProviderSingleWrapper<Optional<RelatedItemsProcessor>>()
    internal val playlistStore = ProviderSingleWrapper<Optional<PlaylistStore>>()
    internal val coverInfoProvider = ProviderSingleWrapper<CoverInfoProvider>()
    internal val libraryEntryProvider = ProviderSingleWrapper<LibraryEntryProvider>()
    internal val bookOpening = ProviderSingleWrapper<Optional<BookOpening>>()
    internal val reviewPrompt = ProviderSingleWrapper<Optional<ReviewPrompt>>()
    internal val appconfigStore = ProviderSingleWrapper<AppconfigStore>()
}
