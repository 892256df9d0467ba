/*
 * Wires the book library UI together as a process-wide singleton and publishes most of its
 * collaborators through the holders in Provider. start() must run first: it fills the lateinit
 * fields, builds the library, feed and reading-list objects, applies any cached appconfig and then
 * calls refreshContent. refreshContent downloads the appconfig. It then reconfigures event
 * logging, ratings, reading-list, position and read-books sync, recommendations and playlists from
 * the stored appconfig, and finally downloads the content feed. showLibraryInView and
 * onDestroyView attach and detach one view controller that is bound to an activity. Foreground and
 * background callbacks refresh content, toggle network monitoring, upload positions and check for
 * a review prompt.
 */
package fi.selbenix.booklibraryui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import fi.selbenix.ads.AdManager
import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.booklibraryui.analytics.AnalyticsLogger
import fi.selbenix.booklibraryui.analytics.BookEventLogger
import fi.selbenix.booklibraryui.analytics.BookLibraryAnalytics
import fi.selbenix.booklibraryui.analytics.EditionsEventLogger
import fi.selbenix.booklibraryui.controllers.BookLoadingController
import fi.selbenix.booklibraryui.controllers.BookPositions

import fi.selbenix.booklibraryui.controllers.EpubPositionProvider
import fi.selbenix.booklibraryui.controllers.ListeningPositionController
import fi.selbenix.booklibraryui.entitlements.BookOpeningAccessCheck
import fi.selbenix.booklibraryui.feed.LibraryContentFeedHolder
import fi.selbenix.booklibraryui.feed.LibraryContentFeedSorting
import fi.selbenix.booklibraryui.fragments.ActionBarUpdatingFragment
import fi.selbenix.booklibraryui.imageloading.CoverInfoProvider
import fi.selbenix.booklibraryui.imageloading.PicassoHolder
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.library.BookLibraryEntry
import fi.selbenix.booklibraryui.library.EditionsBooksContext
import fi.selbenix.booklibraryui.library.EditionsInitToken
import fi.selbenix.booklibraryui.metadata.BookMetadataProvider
import fi.selbenix.booklibraryui.model.LibraryEntryProvider
import fi.selbenix.booklibraryui.model.ReadingListHost
import fi.selbenix.booklibraryui.playlists.PlaylistStore
import fi.selbenix.booklibraryui.playlists.PlaylistsAudiobooksGateway
import fi.selbenix.booklibraryui.playlists.PlaylistsDiskStore
import fi.selbenix.booklibraryui.playlists.PlaylistsNetworking
import fi.selbenix.booklibraryui.playlists.TrackMetadataNetworking
import fi.selbenix.booklibraryui.position.PositionEventBridge
import fi.selbenix.booklibraryui.position.PositionSyncCommand
import fi.selbenix.booklibraryui.position.PositionSyncDelay
import fi.selbenix.booklibraryui.position.PositionSyncLocalStore
import fi.selbenix.booklibraryui.position.PositionSyncNetworking
import fi.selbenix.booklibraryui.position.PositionSyncReducerContext
import fi.selbenix.booklibraryui.position.PositionSyncService
import fi.selbenix.booklibraryui.position.PositionSyncState
import fi.selbenix.booklibraryui.position.positionSyncReducer
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.booklibraryui.readbookslist.BookCompletionListener
import fi.selbenix.booklibraryui.readbookslist.ReadBooksListStore
import fi.selbenix.booklibraryui.readinglist.ReadingListController
import fi.selbenix.booklibraryui.readinglist.ReadingListHostStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListEventStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncNetworking
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncServerDiskStore
import fi.selbenix.booklibraryui.readinglist.sync.ReadingListSyncService
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.RecommendationsNetworking
import fi.selbenix.booklibraryui.recommendations.RecommendationsProvider
import fi.selbenix.common.ApplicationLifecycle
import fi.selbenix.common.DebugUtils
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.RAssert
import fi.selbenix.common.UserAgent
import fi.selbenix.common.analytics.Event
import fi.selbenix.common.analytics.LibraryEventLogger
import fi.selbenix.common.analytics.http.HttpEventLogger
import fi.selbenix.common.appconfig.Appconfig
import fi.selbenix.common.appconfig.AppconfigDownload
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.GsonProvider
import fi.selbenix.common.appconfig.UrlProvider
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.reducerstore.Reducer
import fi.selbenix.common.reducerstore.ReducerStore
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.success
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.common.tryCatch
import fi.selbenix.common.ui.tabbar.ITab
import fi.selbenix.common.ui.tabbar.LibraryVisibilityTracker
import fi.selbenix.common.urldownload.URLDownloadQueue
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.functions.BiFunction
import fi.selbenix.rxjava.schedulers.Schedulers
import fi.selbenix.rxjava.subjects.PublishSubject

import java.io.File
import java.net.URL

/**
 * The object keeps an Android Context in a static field, which lint reports as a static field
 * leak; that warning is suppressed here.
 */
@SuppressLint("StaticFieldLeak")
public object BookLibraryController {
    /**
     * Assigned in start() before anything that reads it, including configureReviewPrompt reached
     * through the cached appconfig; reading it before start() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Created in start(); refreshReadingList and refreshContent dereference it, so neither may run
     * before start().
     */
    internal lateinit var readingListController: ReadingListController

    /**
     * Either the host passed to start() or a DefaultReadingListHost; configureReadingListSync
     * hands it to the sync service or wraps it in a ReadingListHostStore.
     */
    private lateinit var readingListHost: ReadingListHost

    /**
     * A folder under filesDir, not the system cache directory; it backs the BookMetadataProvider
     * cache and the related-recommendations cache.
     */
    private lateinit var cacheDir: File

    /**
     * Created in start(); regaining connectivity triggers refreshContent(true), and monitoring is
     * switched off in the background and back on in the foreground.
     */
    private lateinit var networkStateProvider: NetworkStateProvider

    /**
     * Writes into appconfigStore; each refreshContent call starts one download and reconfigures
     * everything in its completion callback.
     */
    private lateinit var appconfigDownload: AppconfigDownload
    /**
     * Created without a URL; refreshContent sets appContentUrl from the appconfig before every
     * download.
     */
    internal lateinit var libraryContentFeedDownload: LibraryContentFeedDownload

    private lateinit var appdataNetworking: IAppdataNetworking

    /**
     * Legacy preferences that hold the "First launch" flag; they are also given to the feed
     * download and to the ratings provider.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Forwards foreground and background transitions of the whole Application to
     * applicationLifecycleListener.
     */
    private var applicationLifecycle: ApplicationLifecycle? = null
    /**
     * Becomes true in the first appconfig download callback, whether the download succeeded or
     * failed; until then onAppToForeground returns early, so a foreground event during startup
     * does not start a second refresh.
     */
    private var initialContentFetchCompleted = false

    /**
     * Nullable copy of the store also published in Provider; the refreshContent callback reads it
     * with safe calls.
     */
    private var appconfigStore: AppconfigStore? = null
    /**
     * Receives the raw appconfig JSON once at start() when a cached copy exists, and again after
     * every download that leaves an appconfig in the store.
     */
    private var appconfigDataCallback: ((str: String) -> Unit)? = null

    /**
     * The same holder as Provider.eventLogger; it holds an empty Optional when the appconfig has
     * no analytics config.
     */
    public val eventLogger: ProviderSingleWrapper<Optional<LibraryEventLogger>> = fi.selbenix.booklibraryui.Provider.eventLogger

    /**
     * When non-null, feed READY and FAILED reports are held back until the editions initialisation
     * emits.
     */
    private var editionsInitToken: EditionsInitToken? = null

    /**
     * A set, so registering a listener twice keeps one entry and one callback per update.
     */
    private val actionBarUpdateListeners = mutableSetOf<ActionBarUpdatingFragment.ActionBarUpdateListener>()

    /**
     * At most one view controller exists; showLibraryInView replaces it, and onDestroyView clears
     * it only for the activity that owns it.
     */
    private var viewController: BookLibraryViewController? = null

    private val mainExecutor = ExecutorPool.uiExecutor
    private val backgroundExecutor = ExecutorPool.fsExecutor

    /**
     * Holds the subscriptions made for deferred feed-state reports and for read-books list
     * changes.
     */
    private val disposeBag = CompositeDisposable()

    /**
     * Emits Unit each time checkForReviewPrompt finds an opportune moment; callers outside the
     * module see it only as the read-only observable below.
     */
    internal val reviewPromptPublisher = PublishSubject.create<kotlin.Unit>()

    public val opportuneMomentForReviewPrompt: Observable<Unit> = reviewPromptPublisher

    /**
     * Lets the host app delay event logging: it receives a function that finishes setup, and the
     * session starts only when the host calls that function.
     */
    private var eventLoggingWillStartCallback: ((startEventLogging: () -> Unit) -> Unit)? = null

    /**
     * Bridges ApplicationLifecycle callbacks to this object's private onAppToForeground and
     * onAppToBackground.
     */
    private val applicationLifecycleListener = object : ApplicationLifecycle.Callbacks {
        override fun onAppToForeground() {
            this@BookLibraryController.onAppToForeground()
        }

        override fun onAppToBackground() {
            this@BookLibraryController.onAppToBackground()
        }
    }

    /**
     * Registered with BookLibraryHolder in start(); each library update is passed to
     * bookLibraryCategories.update() through the holder's callback form of get.
     */
    private val bookLibraryListener = object : BookLibrary.LibraryListener {
        override fun onLibraryUpdated(bookLibrary: BookLibrary) {
            fi.selbenix.booklibraryui.Provider.bookLibraryCategories.get { bookLibraryCategories ->
                bookLibraryCategories.update()
            }
        }

        // Drops cached metadata for deleted entries and, when recommendations are configured,
        // cached related items; relatedItemsProcessor holds an empty Optional when no
        // recommendation URL exists, so the second step is skipped.
        override fun onEntriesDeleted(deletedEntries: List<BookLibraryEntry>) {
            fi.selbenix.booklibraryui.Provider.bookMetadataProvider.get { bookMetadataProvider ->
                bookMetadataProvider.removeCachedEntries(deletedEntries)
            }
            fi.selbenix.booklibraryui.Provider.relatedItemsProcessor.get { relatedItemsProcessor ->
                relatedItemsProcessor.value?.removeCachedEntries(deletedEntries)
            }
        }
    }

    /**
     * Public interface
     */
    public fun start(
        context: Context,
        adManager: AdManager,
        tokenProvider: TokenProvider,
        bookOpening: BookOpening? = null,
        readingListHost: ReadingListHost? = null,
        articleOpener: ArticleOpener? = null,
        navigationDelegate: LibraryNavigationDelegate? = null,
        coverOverlayProvider: BookCoverOverlayProvider? = null,
        categoryListIconProvider: CategoryListIconProvider? = null,
        appconfigDataCallback: ((str: String) -> Unit)? = null,
        eventLoggingWillStartCallback: ((startEventLogging: () -> Unit) -> Unit)? = null,
        editionsBooksContext: EditionsBooksContext? = null,
        feedSorting: LibraryContentFeedSorting = LibraryContentFeedSorting.ALPHABETICAL
    ) {
        // Obtained first because the library, the appconfig download, the feed download and every
        // sync service built later use this networking object for two different parameters.
        appdataNetworking = AdsPrivateApi.appdataNetworking(adManager)
        // A separate preferences file for appconfig data; the same instance is also given to
        // AppconfigDownload below.
        val sharedPreferences = context.getSharedPreferences("richie-booklibraryui-appconfig", Context.MODE_PRIVATE)
        val appconfigStore = AppconfigStore(sharedPreferences)
        this.appconfigStore = appconfigStore
        // Published before the library is configured, so anything that waits on the appconfig
        // store holder can proceed.
        fi.selbenix.booklibraryui.Provider.appconfigStore.set(appconfigStore)
        // The cover info holder is passed here as a holder; its value is filled just below with a
        // CoverInfoProvider built from the returned library.
        val bookLibrary = BookLibraryHolder.configure(
            context, adManager, editionsBooksContext, tokenProvider,
            BookLibraryUrlProvider(appconfigStore), appdataNetworking, appdataNetworking,
            fi.selbenix.booklibraryui.Provider.coverInfoProvider
        )
        fi.selbenix.booklibraryui.Provider.bookLibraryCategories.set(BookLibraryCategories(context, bookLibrary))
        fi.selbenix.booklibraryui.Provider.coverInfoProvider.set(CoverInfoProvider(bookLibrary))
        fi.selbenix.booklibraryui.Provider.libraryEntryProvider.set(LibraryEntryProvider(bookLibrary, fi.selbenix.booklibraryui.Provider.playlistStore))
        // Wrapped even when bookOpening is null, so the holder is always set and
        // configurePlaylists' get() finds a value.
        fi.selbenix.booklibraryui.Provider.bookOpening.set(Optional(bookOpening))

        this.editionsInitToken = editionsBooksContext?.initToken

        this.context = context

        // Uses the application context, so lifecycle tracking covers the whole app rather than one
        // activity.
        applicationLifecycle = ApplicationLifecycle(context.applicationContext as Application, applicationLifecycleListener)

        networkStateProvider = NetworkStateProvider(context, true)
        // Every change to "available" refreshes remote state and the editions feed; changes to
        // unavailable are ignored.
        networkStateProvider.connectionListener.subscribe { isAvailable ->
            if (isAvailable) {
                refreshContent(true)
            }
        }

        cacheDir = File(context.filesDir, "richie-booklibraryui")

        this.appconfigDataCallback = appconfigDataCallback
        this.eventLoggingWillStartCallback = eventLoggingWillStartCallback

        PicassoHolder.configure(context, networkStateProvider)

        // configure app config
        val cachedJson = appconfigStore.getAppconfigJsonString()
        // Applying the cached JSON first lets UI configuration and the host callback work before
        // the network download finishes.
        if (cachedJson != null) {
            updateBookLibraryAppconfig(cachedJson)
            appconfigDataCallback?.invoke(cachedJson)
        }
        val packageName = context.packageName
        // UrlProvider is configured with the package name before the appconfig URL is read from
        // it.
        UrlProvider.configure(context, packageName)
        val url = UrlProvider.getAppconfigUrl()
        appconfigDownload = AppconfigDownload(
            url, appdataNetworking, appdataNetworking, appconfigStore, sharedPreferences, networkStateProvider
        )

        val libraryContentFeedFile = FileProvider.libraryContentFeedFile(context, context.filesDir)
        // The feed holder reads and sorts the feed file on the given executors;
        // downloadLibraryContentFeed waits for its initial load.
        LibraryContentFeedHolder.configure(
            libraryContentFeedFile,
            feedSorting,
            mainExecutor,
            backgroundExecutor
        )

        // Assigned before continueEventLoggingSetup and the ratings provider read it.
        preferences = AndroidVersionUtils.legacyPreferences(context)

        libraryContentFeedDownload = LibraryContentFeedDownload(
            libraryContentFeedFile,
            appdataNetworking,
            appdataNetworking,
            preferences,
            fi.selbenix.booklibraryui.Provider.ratingsProvider,
            networkStateProvider
        )

        // From here on, library updates refresh categories and deletions clear cached metadata
        // through bookLibraryListener.
        BookLibraryHolder.addLibraryListener(bookLibraryListener)

        // One analytics logger is attached to the library and also handed to Provider.configure,
        // so UI and library events reach the same listeners.
        val bookLibraryAnalyticsListener = AnalyticsLogger(bookLibrary)
        bookLibrary.addBooksAnalyticsListener(bookLibraryAnalyticsListener)

        readingListController = fi.selbenix.booklibraryui.readinglist.ReadingListController(bookLibrary = bookLibrary)
        // A host supplied by the app becomes the reading-list store at once, so the later
        // configureReadingListSync call finds a store already set and leaves it; without a host
        // the store is chosen from the appconfig.
        if (readingListHost != null) {
            this.readingListHost = readingListHost
            readingListController.setReadingListStore(ReadingListHostStore(readingListHost))
        } else {
            this.readingListHost = DefaultReadingListHost(context)
        }

        // Published before configurePlaylists, which returns early when this holder is empty.
        val lastAccessedStore = LastAccessedStore(context)
        fi.selbenix.booklibraryui.Provider.lastAccessedStore.set(lastAccessedStore)

        // Only a cached appconfig is used here, so sync can start offline before the first
        // download; the token provider is passed explicitly because Provider.configure receives it
        // only further down.
        appconfigStore.getAppconfig()?.let { appconfig ->
            configureReadingListSync(appconfig, tokenProvider)
            configurePositionSync(appconfig, tokenProvider)
            configureReadBooksListSync(appconfig, tokenProvider)
            configurePlaylists(appconfig, tokenProvider)
        }
        // Published after the cached appconfig may have given it a sync store.
        fi.selbenix.booklibraryui.Provider.readingListController.set(readingListController)

        // Installs the filter controller once the read-books list holder has a value, which may be
        // an empty Optional.
        configureLibraryFilterController(context, readingListController, lastAccessedStore)

        // Opening a book goes through an access check built from the same networking, network
        // state and appconfig store.
        val bookLoadingController = BookLoadingController(bookLibrary, tokenProvider, bookOpening, readingListController,
                lastAccessedStore, BookOpeningAccessCheck(appdataNetworking, appdataNetworking, networkStateProvider, appconfigStore))

        fi.selbenix.booklibraryui.Provider.configure(
            tokenProvider, bookLibraryAnalyticsListener, bookLoadingController,
            articleOpener, navigationDelegate, coverOverlayProvider, categoryListIconProvider
        )

        // Tracks positions from audiobook player events and is published for other screens.
        val bookPositions = BookPositions(bookLibrary)
        bookLibrary.addAudiobookPlayerEventListener(bookPositions)
        fi.selbenix.booklibraryui.Provider.bookPositions.set(bookPositions)

        // The first refresh skips the editions feed; only reconnects and foreground transitions
        // refresh it.
        refreshContent()
    }

    public fun showLibraryInView(
        activity: Activity,
        containerView: ViewGroup,
        fragmentManager: FragmentManager,
        tabBarType: TabBarType = TabBarType.TOP,
        tabs: List<ITab> = Tab.defaultTabs,
        initialTab: ITab = Tab.FEATURED,
        uiConfiguration: BookLibraryUiConfiguration? = null,
        actionBarProvider: ActionBarProvider? = null,
        featuredHeaderViewUpdater: FeaturedHeaderViewUpdater? = null
    ) {
        // Falls back to FEATURED when initialTab is not among tabs; for example tabs = [A, B] with
        // initialTab = C opens on FEATURED.
        val tab = if (tabs.contains(initialTab)) initialTab else Tab.FEATURED

        LibraryVisibilityTracker.setLibraryVisible(true)

        // A new controller replaces the field; the previous one is cleaned up only if
        // onDestroyView is called for its activity.
        viewController = BookLibraryViewController(
            activity, containerView, fragmentManager, tabBarType, tabs, tab,
            uiConfiguration, fi.selbenix.booklibraryui.Provider.analyticsLogger,
            ContentFeedState, LibraryContentFeedHolder, actionBarProvider,
            featuredHeaderViewUpdater
        )
        // The miniplayer listens to player events, and a tap opens the audiobook by guid. An entry
        // that is not a BookLibraryEntry does nothing, and so does a missing library or entry
        // provider.
        viewController?.miniplayerController?.let { miniplayerController ->
            BookLibraryHolder.getBookLibrary()?.apply {
                addAudiobookPlayerEventListener(miniplayerController)
                fi.selbenix.booklibraryui.Provider.libraryEntryProvider.get()?.let { libraryEntryProvider ->
                    miniplayerController.onDidClickMiniplayer = { guid ->
                        (libraryEntryProvider.libraryEntry(guid) as? BookLibraryEntry)?.let { fi.selbenix.booklibraryui.Provider.bookLoadingController.openAudiobook(it, activity) }
                    }
                }
            }
        }
    }

    public fun onDestroyView(activity: Activity) {
        // A late destroy from a previous activity does not tear down the controller of an activity
        // shown after it.
        if (viewController?.activity == activity) {
            // Removes the player listener added in showLibraryInView before the controller is
            // dropped.
            viewController?.miniplayerController?.let { miniplayerController ->
                BookLibraryHolder.getBookLibrary()?.removeAudiobookPlayerEventListener(miniplayerController)
            }
            viewController?.onDestroyView()
            viewController = null
        }
    }

    public fun verifyViewStateAfterActivityRestore() {
        viewController?.verifyStateAfterActivityRestore()
    }

    public fun resetLibraryViewState() {
        viewController?.resetViewState()
    }

    /**
     * Call from app to trigger all fragments to refresh their action bar buttons
     */
    public fun updateActionBars() {
        // Iterates over a copy, so listeners may register or unregister themselves during the
        // callback without ConcurrentModificationException.
        actionBarUpdateListeners.toSet().forEach { it.onShouldUpdateActionBar() }
    }

    public fun handleBackPressed(): Boolean {
        // Returns false when no library view is shown, so the host handles the back press itself.
        return viewController?.handleBackPressed() ?: false
    }

    public var isLibraryVisible: Boolean
        get() = LibraryVisibilityTracker.isLibraryVisible()
        set(value) {
            LibraryVisibilityTracker.setLibraryVisible(value)
        }

    public fun refreshReadingList() {
        // Needs start() to have run, since readingListController is lateinit.
        readingListController.refreshLocalReadingList()
    }

    internal fun getCurrentTab(): ITab? {
        return viewController?.currentTab
    }

    public fun addAnalyticsListener(analytics: BookLibraryAnalytics) {
        fi.selbenix.booklibraryui.Provider.analyticsLogger.addListener(analytics)
    }

    public fun removeAnalyticsListener(analytics: BookLibraryAnalytics) {
        fi.selbenix.booklibraryui.Provider.analyticsLogger.removeListener(analytics)
    }

    public fun setAnalyticsExtraAttributes(extraAttributes: Map<String, Any?>?) {
        // Throws when start() has not configured the library.
        val bookLibrary = BookLibraryHolder.getBookLibrary()
            ?: throw IllegalStateException("Book library has not been initialized")
        // The cast changes only the static type; the same map object is passed to the library.
        @Suppress("UNCHECKED_CAST")
        bookLibrary.setAnalyticsExtraAttributes(extraAttributes as Map<String, Any>?)
        // The editions logger receives the original map with nullable values.
        EditionsEventLogger.extraAttributes = extraAttributes
    }

    public fun closeBooks() {
        BookLibraryHolder.getBookLibrary()?.closeBooks()
    }

    internal fun getActionBarProvider(): ActionBarProvider? {
        return viewController?.actionBarProvider
    }

    internal fun getFeaturedHeaderViewUpdater(): FeaturedHeaderViewUpdater? {
        return viewController?.featuredHeaderViewUpdater
    }

    internal fun addActionBarUpdateListener(listener: ActionBarUpdatingFragment.ActionBarUpdateListener) {
        actionBarUpdateListeners.add(listener)
    }

    internal fun removeActionBarUpdateListener(listener: ActionBarUpdatingFragment.ActionBarUpdateListener) {
        actionBarUpdateListeners.remove(listener)
    }

    internal fun getUiConfiguration(): BookLibraryUiConfiguration? {
        return viewController?.uiConfiguration
    }

    internal fun hasTab(tab: Tab): Boolean {
        return viewController?.hasTab(tab) ?: false
    }

    public fun refreshUserState() {
        // Does nothing before start() has configured the library.
        val bookLibrary = BookLibraryHolder.getBookLibrary() ?: return

        // Waits until the ratings, read-books list and playlist holders are all set, each possibly
        // to an empty Optional, then runs the refresher with their values in that order.
        Singles.all(listOf(
            fi.selbenix.booklibraryui.Provider.ratingsProvider.single,
            fi.selbenix.booklibraryui.Provider.readBooksListStore.single,
            fi.selbenix.booklibraryui.Provider.playlistStore.single
        )) {
            UserStateRefresher(bookLibrary)(it.toTypedArray())
        }

        // Starts position sync only when the holder already has a service; an unset or empty
        // holder skips this step.
        fi.selbenix.booklibraryui.Provider.positionSyncService.get()?.value?.start()
    }

    public fun resetUserState() {
        val bookLibrary = BookLibraryHolder.getBookLibrary() ?: return
        // Local books are deleted before the user-specific stores are reset.
        bookLibrary.deleteAllBooks()

        Singles.all(listOf(
            fi.selbenix.booklibraryui.Provider.ratingsProvider.single,
            fi.selbenix.booklibraryui.Provider.readBooksListStore.single,
            fi.selbenix.booklibraryui.Provider.playlistStore.single
        )) {
            UserStateReset(bookLibrary)(it.toTypedArray())
        }

        // Clears position sync user state when a service exists.
        fi.selbenix.booklibraryui.Provider.positionSyncService.get()?.value?.clearUserState()
    }

    public fun openFragmentInCurrentTab(fragment: Fragment) {
        viewController?.tabBarController?.openFragment(fragment)
    }

    /**
     * Reading list, read-books list and position sync refresh immediately. The appconfig download
     * then decides the rest. The callback reads the appconfig from the store rather than from the
     * result, so a failed download with a cached appconfig still reconfigures everything and
     * downloads the feed.
     */
    private fun refreshContent(shouldRefreshEditions: Boolean = false) {
        readingListController.refreshRemoteReadingList()
        fi.selbenix.booklibraryui.Provider.readBooksListStore.get()?.value?.refresh()
        fi.selbenix.booklibraryui.Provider.positionSyncService.get()?.value?.refresh()
        if (shouldRefreshEditions) {
            BookLibraryHolder.getBookLibrary()?.refreshEditionsFeed()
        }
        appconfigDownload.download { result ->
            Log.debug { "appconfig downloaded: $result" }

            // Set for any result, so foreground refreshes are enabled even after a failed first
            // download.
            initialContentFetchCompleted = true

            val appconfig = appconfigStore?.getAppconfig()
            if (appconfig != null) {
                if (result == EtagDownload.Result.SUCCESS) {
                    // Only a freshly downloaded appconfig marks the feed as waiting; any other
                    // result keeps the current feed state until the feed download reports.
                    ContentFeedState.onContentFeedWaitingForUpdate()
                }

                // Each configure call builds its service once or updates an existing one, so
                // running them on every refresh does not duplicate services.
                configureEventLogging(appconfig)
                configureRatingsProvider(appconfig)
                configureReadingListSync(appconfig)
                configurePositionSync(appconfig)
                configureReadBooksListSync(appconfig)
                configureRecommendations(appconfig)
                configurePlaylists(appconfig)
                // Fires the host callback and updates the library appconfig on every refresh with
                // a stored JSON string; updateBookLibraryAppconfig itself ignores unchanged
                // content.
                val appconfigJsonString = appconfigStore?.getAppconfigJsonString()
                if (appconfigJsonString != null) {
                    updateBookLibraryAppconfig(appconfigJsonString)
                    appconfigDataCallback?.invoke(appconfigJsonString)
                }
                // The appconfig must carry appContentUrl and bookPrefixUrl; the non-null
                // assertions throw otherwise.
                libraryContentFeedDownload.setUrl(appconfig.appContentUrl!!)
                // A new metadata provider replaces the previous one on every refresh that has an
                // appconfig, so it always uses the latest prefix URLs.
                fi.selbenix.booklibraryui.Provider.bookMetadataProvider.set(BookMetadataProvider(
                    appconfig.bookPrefixUrl!!, appconfig.albumPrefixUrl, appconfig.playlistPrefixUrl,
                    cacheDir, mainExecutor, backgroundExecutor, appdataNetworking, appdataNetworking
                ))
                // The feed download runs only after the appconfig has supplied its URL.
                downloadLibraryContentFeed()
            } else { // no appconfig is available
                // Neither a downloaded nor a cached appconfig exists, so the feed is reported as
                // failed.
                checkContentFeedState(ContentFeedState.State.FAILED)
            }
        }
    }

    /**
     * Keeps the Provider's BookLibraryAppconfig in step with the JSON and reconfigures the review
     * prompt only when the parsed value changes.
     */
    private fun updateBookLibraryAppconfig(appconfigJson: String) {
        val gson = GsonProvider.getDefaultGson()
        // The parsed value is nullable; a null result is stored as an empty Optional.
        val appconfig = tryCatch { gson.fromJson(appconfigJson, BookLibraryAppconfig::class.java) }

        val newAppconfig = Optional(appconfig)
        // Null when the holder is unset or holds an empty Optional, so the first non-null parse
        // always counts as a change.
        val oldAppconfig = fi.selbenix.booklibraryui.Provider.bookLibraryAppconfig.value?.value
        // only notify if there is a difference
        if (oldAppconfig != appconfig) {
            fi.selbenix.booklibraryui.Provider.bookLibraryAppconfig.update(newAppconfig)
            configureReviewPrompt(context, appconfig)
        }
    }

    private fun downloadLibraryContentFeed() {
        // The download starts only after the holder's initial load of the feed file has succeeded.
        LibraryContentFeedHolder.initialLoadCompleted.success {
            libraryContentFeedDownload.download { success ->
                checkContentFeedState(if (success != EtagDownload.Result.FAILED) ContentFeedState.State.READY else ContentFeedState.State.FAILED)
            }
        }
    }

    /**
     * Reports the feed state to ContentFeedState, deferred while editions are initialising;
     * WAITING is not a valid input.
     */
    internal fun checkContentFeedState(state: ContentFeedState.State) {
        fun checkBooksFeedState(state: ContentFeedState.State) {
            when (state) {
                ContentFeedState.State.READY -> ContentFeedState.onContentFeedReady()
                ContentFeedState.State.FAILED -> ContentFeedState.onContentFeedFetchFailed()
                ContentFeedState.State.WAITING -> {
                    // With hard assertions enabled, an invalid WAITING state crashes; otherwise it
                    // is only logged.
                    if (RAssert.hardAssertionsEnabled) {
                        throw AssertionError("Assertion failure!")
                    }
                    Log.error { "Content feed state should not be WAITING here" }
                    DebugUtils.printStackTrace(2)
                }
            }
        }

        // A local copy of the field, so the null check and its use see the same value.
        val initToken = editionsInitToken
        if (initToken != null) {
            // wait for editions to finish initializing before reporting the state
            disposeBag.add(initToken.initCompleted?.subscribeBy(onNext = { checkBooksFeedState(state) }))
        } else {
            // Without editions, the state is reported at once.
            checkBooksFeedState(state)
        }
    }

    /**
     * Private functions
     */
    private fun configureEventLogging(appconfig: Appconfig) {
        val analyticsConfig = appconfig.analyticsConfig
        // Without analytics config both logger holders are set to empty Optionals, which replaces
        // any logger set earlier.
        if (analyticsConfig == null) {
            fi.selbenix.booklibraryui.Provider.eventLogger.set(Optional(null))
            fi.selbenix.booklibraryui.Provider.bookEventLogger.set(Optional(null))
            return
        }
        if (!fi.selbenix.booklibraryui.Provider.eventLogger.isSet) {
            val application = context.applicationContext as Application
            // Events are sent through their own URL download queue.
            val eventRequestQueue = URLDownloadQueue(
                "Event logger queue", context
            )
            val httpEventLogger = HttpEventLogger(
                analyticsConfig,
                null,
                false,
                eventRequestQueue,
                UserAgent.getUserAgent(application) ?: "unknown",
                HttpEventLogger.PrivacyPolicyConsentProvider { null },
                null
            )
            // The logger is created with the context before it is published, so holder waiters get
            // a ready instance.
            httpEventLogger.onCreate(context)
            fi.selbenix.booklibraryui.Provider.eventLogger.set(Optional(httpEventLogger))
            // Setup completes either at once or when the host callback invokes this function; the
            // session does not start before that.
            val startEventLogging = { continueEventLoggingSetup(httpEventLogger) }
            val eventLoggingWillStartCallback = eventLoggingWillStartCallback
            if (eventLoggingWillStartCallback != null) {
                eventLoggingWillStartCallback(startEventLogging)
            } else {
                startEventLogging()
            }
        }
    }

    internal fun continueEventLoggingSetup(httpEventLogger: HttpEventLogger) {
        // The "First launch" event is sent once per preferences store, because the key is written
        // right after the event.
        if (!preferences.contains("First launch")) {
            httpEventLogger.onEvent(Event.create("First launch"))
            preferences.editAndApply { putBoolean("First launch", true) }
        }

        httpEventLogger.startSession()

        // The book event logger is built only after both the metadata provider and the categories
        // holders have values; without a library, no book event logger is created.
        BookLibraryHolder.getBookLibrary()?.let { bookLibrary ->
            Single.zip(
                fi.selbenix.booklibraryui.Provider.bookMetadataProvider.getSingle(),
                fi.selbenix.booklibraryui.Provider.bookLibraryCategories.getSingle(),
                BiFunction<BookMetadataProvider, BookLibraryCategories, Unit> { bookMetadataProvider, bookLibraryCategories ->
                    val bookEventLogger = BookEventLogger(
                        bookLibrary,
                        httpEventLogger,
                        bookMetadataProvider,
                        bookLibraryCategories
                    )
                    fi.selbenix.booklibraryui.Provider.bookEventLogger.set(Optional(bookEventLogger))
                }
            ).subscribe()
        }
    }

    /**
     * Creates the ratings provider once; it stays empty if the first appconfig has no ratings URL.
     * Any later ratings URL is pushed to an existing provider.
     */
    private fun configureRatingsProvider(appconfig: Appconfig) {
        val ratingsPrefixUrl = appconfig.ratingsPrefixUrl
        if (!fi.selbenix.booklibraryui.Provider.ratingsProvider.isSet) {
            val ratingsProvider = if (ratingsPrefixUrl != null) {
                RatingsProvider(
                    context, appdataNetworking, appdataNetworking,
                    preferences, fi.selbenix.booklibraryui.Provider.tokenProvider,
                    GsonProvider.getDefaultGson(), backgroundExecutor, mainExecutor,
                    BookLibraryHolder
                )
            } else {
                null
            }
            fi.selbenix.booklibraryui.Provider.ratingsProvider.set(Optional(ratingsProvider))
        }
        ratingsPrefixUrl?.let { ratingsUrl ->
            fi.selbenix.booklibraryui.Provider.ratingsProvider.get { ratingsProvider ->
                ratingsProvider.value?.updateUrl(ratingsUrl)
            }
        }
    }

    /**
     * Chooses the reading-list store once: the host store when no sync URL exists, otherwise a
     * sync service that uses the host together with server and event files.
     */
    private fun configureReadingListSync(appconfig: Appconfig, tokenProvider: TokenProvider? = null) {
        // Returns when a store is already set, either by a host given to start() or by an earlier
        // configuration.
        if (readingListController.hasReadingListStore) {
            return
        }
        val appconfigReadingListSyncUrl = appconfig.readingListSyncUrl
        if (appconfigReadingListSyncUrl == null) {
            readingListController.setReadingListStore(ReadingListHostStore(readingListHost))
            return
        }
        val gson = GsonProvider.getDefaultGson()
        // Falls back to the Provider's token provider when called from refreshContent, after
        // Provider.configure has run.
        val tokenProvider = tokenProvider ?: fi.selbenix.booklibraryui.Provider.tokenProvider
        val tokenTrigger = TokenProvider.TokenRequestTrigger.READING_LIST_SYNC
        val sessionStore = ReadingListSyncNetworking(
            appconfigReadingListSyncUrl, appdataNetworking, tokenProvider, tokenTrigger, appdataNetworking, gson
        )
        val serverDiskStore = ReadingListSyncServerDiskStore(
            FileProvider.readingListItemsFile(context, context.filesDir),
            gson, backgroundExecutor, mainExecutor
        )
        val eventStore = ReadingListEventStore(
            FileProvider.readingListEventsFile(context, context.filesDir),
            gson, backgroundExecutor, mainExecutor
        )
        val readingListService = ReadingListSyncService(sessionStore, serverDiskStore, eventStore, readingListHost)

        readingListController.setReadingListStore(readingListService)
    }

    /**
     * Builds position sync once from the appconfig URL, updates the URL of an existing service,
     * and empties the holder when the URL is missing.
     */
    private fun configurePositionSync(appconfig: Appconfig, tokenProvider: TokenProvider? = null) {
        val appconfigPositionSyncUrl = appconfig.readingPositionSyncUrl
        if (appconfigPositionSyncUrl == null) {
            fi.selbenix.booklibraryui.Provider.positionSyncService.set(Optional(null))
            fi.selbenix.booklibraryui.Provider.positionSyncService.get { positionSyncService ->
                positionSyncService.value?.onDestroy()
            }
            return
        }
        // An existing service keeps its state and only receives the new URL.
        if (fi.selbenix.booklibraryui.Provider.positionSyncService.isSet) {
            fi.selbenix.booklibraryui.Provider.positionSyncService.get { positionSyncService ->
                positionSyncService.value?.updateUrl(appconfigPositionSyncUrl)
            }
            return
        }
        // Without a library the holder stays unset, so a later refresh tries again.
        val bookLibrary = BookLibraryHolder.getBookLibrary() ?: return
        val gson = GsonProvider.getDefaultGson()
        val tokenProvider = tokenProvider ?: fi.selbenix.booklibraryui.Provider.tokenProvider
        val networking = PositionSyncNetworking(
            appconfigPositionSyncUrl, appdataNetworking, appdataNetworking, gson, tokenProvider
        )
        // Sync state is persisted to a file on the file-system executor and reported back on the
        // UI executor.
        val localStore = PositionSyncLocalStore(
            ExecutorPool.fsExecutor,
            FileProvider.readingPositionStateFile(context, context.filesDir),
            gson,
            ExecutorPool.uiExecutor
        )
        val reducerContext = PositionSyncReducerContext(
            serialSyncBackoff = PositionSyncDelay(),
            localStore = localStore,
            uiExecutor = ExecutorPool.uiExecutor,
            networking = networking
        )
        // Commands are reduced on the main looper, starting from an empty PositionSyncState.
        val reducerStore = ReducerStore(
            state = PositionSyncState(),
            reducer = Reducer { state: PositionSyncState, command: PositionSyncCommand ->
                positionSyncReducer(state, command, reducerContext)
            },
            looper = Looper.getMainLooper()
        )
        val eventBridge = PositionEventBridge(bookLibrary)
        // The lambda lets the service clear server-side user state through the networking object.
        val positionSyncService = PositionSyncService(
            eventBridge, reducerStore, { networking.clearUserState() }
        )

        // The library reads synced EPUB positions through the service, while audio positions go
        // through a ListeningPositionController on the same library.
        bookLibrary.setSyncedReadingPositionProvider(EpubPositionProvider(positionSyncService))
        bookLibrary.setSyncedAudioPositionController(ListeningPositionController(bookLibrary))
        fi.selbenix.booklibraryui.Provider.positionSyncService.set(Optional(positionSyncService))

        // Starts syncing as soon as it is published.
        positionSyncService.start()
    }

    /**
     * Builds the read-books list store once, using the same sync classes as the reading list but
     * with its own URL, token trigger and files.
     */
    private fun configureReadBooksListSync(appconfig: Appconfig, tokenProvider: TokenProvider? = null) {
        if (fi.selbenix.booklibraryui.Provider.readBooksListStore.isSet) {
            return
        }
        val appconfigReadBooksListSyncUrl = appconfig.readBooksListSyncUrl
        if (appconfigReadBooksListSyncUrl == null) {
            // An empty Optional lets waiters, such as refreshUserState and the filter controller
            // installer, continue without a read-books list.
            fi.selbenix.booklibraryui.Provider.readBooksListStore.set(Optional(null))
            return
        }
        val gson = GsonProvider.getDefaultGson()
        val tokenProvider = tokenProvider ?: fi.selbenix.booklibraryui.Provider.tokenProvider
        val tokenTrigger = TokenProvider.TokenRequestTrigger.READ_BOOKS_LIST_SYNC
        val sessionStore = ReadingListSyncNetworking(
            appconfigReadBooksListSyncUrl, appdataNetworking, tokenProvider, tokenTrigger, appdataNetworking, gson
        )
        val serverDiskStore = ReadingListSyncServerDiskStore(
            FileProvider.readBooksListItemsFile(context, context.filesDir),
            gson, backgroundExecutor, mainExecutor
        )
        val eventStore = ReadingListEventStore(
            FileProvider.readBooksListEventsFile(context, context.filesDir),
            gson, backgroundExecutor, mainExecutor
        )
        val readBooksListService = ReadBooksListStore(sessionStore, serverDiskStore, eventStore)
        val bookLibrary = BookLibraryHolder.getBookLibrary()
        // Completion is detected from both audiobook player events and book analytics events.
        val bookCompletionListener = BookCompletionListener(readBooksListService, EditionsEventLogger.didCompleteEdition)
        bookLibrary?.addAudiobookPlayerEventListener(bookCompletionListener)
        bookLibrary?.addBooksAnalyticsListener(bookCompletionListener)

        // Every change, including the first emission, tells library listeners that the library was
        // updated, which refreshes the categories.
        disposeBag.add(readBooksListService.didChange.subscribeBy(onNext = {
            bookLibrary?.let { BookLibraryHolder.notifyListenersOnLibraryUpdated(it) }
        }))
        // the first emission is the current state, only later changes are checked for a review prompt
        disposeBag.add(readBooksListService.didChange.skip(1L).subscribeBy(onNext = {
            checkForReviewPrompt()
        }))

        fi.selbenix.booklibraryui.Provider.readBooksListStore.set(Optional(readBooksListService))
    }

    /**
     * Rebuilds recommendations on every refresh; a customer URL gives user-specific networking and
     * a product URL gives generic networking.
     */
    private fun configureRecommendations(appconfig: Appconfig) {
        fun recommendationsNetworking(url: URL, isUserSpecific: Boolean): RecommendationsNetworking {
            return RecommendationsNetworking(
                url, isUserSpecific, appdataNetworking, appdataNetworking,
                fi.selbenix.booklibraryui.Provider.tokenProvider, GsonProvider.getDefaultGson()
            )
        }

        val customNetworking = appconfig.customerRecommendationUrl?.let { recommendationUrl ->
            recommendationsNetworking(recommendationUrl, isUserSpecific = true)
        }
        val productNetworking = appconfig.productRecommendationUrl?.let { recommendationUrl ->
            recommendationsNetworking(recommendationUrl, isUserSpecific = false)
        }
        // One URL is enough: with only a product URL, the provider gets null customer networking
        // and recommendations stay enabled.
        if (listOf(customNetworking, productNetworking).any { it != null }) {
            val provider = RecommendationsProvider(customNetworking, productNetworking)
            val fetch = CompositionRecommendationsFetch(provider)
            // Related items are cached under cacheDir in "related-recommendations".
            val processor = RelatedItemsProcessor(
                fetch, File(cacheDir, "related-recommendations"), mainExecutor, backgroundExecutor
            )
            fi.selbenix.booklibraryui.Provider.recommendationsFetch.set(Optional(fetch))
            fi.selbenix.booklibraryui.Provider.relatedItemsProcessor.set(Optional(processor))
        } else {
            // Both holders are emptied, so deletion handling and recommendation UI skip their
            // work.
            fi.selbenix.booklibraryui.Provider.recommendationsFetch.set(Optional(null))
            fi.selbenix.booklibraryui.Provider.relatedItemsProcessor.set(Optional(null))
        }
    }

    /**
     * Requires the library and the cover info, last accessed and book opening holders, all set in
     * start(); if any is missing, the playlist holder is left unset.
     */
    private fun configurePlaylists(appconfig: Appconfig, tokenProvider: TokenProvider? = null) {
        val bookLibrary = BookLibraryHolder.getBookLibrary() ?: return
        val coverInfoProvider = fi.selbenix.booklibraryui.Provider.coverInfoProvider.get() ?: return
        val lastAccessedStore = fi.selbenix.booklibraryui.Provider.lastAccessedStore.get() ?: return
        val bookOpening = fi.selbenix.booklibraryui.Provider.bookOpening.get() ?: return
        if (!fi.selbenix.booklibraryui.Provider.playlistStore.isSet) {
            val playlistsSyncUrl = appconfig.playlistsSyncUrl
            val trackMetadataUrl = appconfig.trackMetadataUrl
            // Both URLs are needed; if either is missing, playlists are disabled with an empty
            // Optional.
            if (playlistsSyncUrl == null || trackMetadataUrl == null) {
                fi.selbenix.booklibraryui.Provider.playlistStore.set(Optional(null))
                return
            }
            val tokenProvider = tokenProvider ?: fi.selbenix.booklibraryui.Provider.tokenProvider
            val tokenTrigger = TokenProvider.TokenRequestTrigger.PLAYLISTS
            val gson = GsonProvider.getDefaultGson()
            // Playlists keep their own preferences file, separate from the appconfig and legacy
            // preferences.
            val networking = PlaylistsNetworking(
                playlistsSyncUrl, appdataNetworking, tokenProvider, tokenTrigger,
                appdataNetworking, gson, context.getSharedPreferences(
                    "richie-playlists", Context.MODE_PRIVATE
                )
            )
            val diskStore = PlaylistsDiskStore(
                FileProvider.playlistsDirectory(context, context.filesDir), gson,
                Schedulers.from(mainExecutor), Schedulers.io()
            )
            val metadataNetworking = TrackMetadataNetworking(
                trackMetadataUrl, appdataNetworking, appdataNetworking, tokenProvider, tokenTrigger, gson
            )
            // The gateway may receive a null bookOpening when the app passed none to start().
            val gateway = PlaylistsAudiobooksGateway(
                bookLibrary.audiobookLibrary, metadataNetworking, coverInfoProvider,
                lastAccessedStore, bookOpening.value, networkStateProvider
            )
            // The store starts loading before it is published.
            val playlistsStore = PlaylistStore(networking, diskStore, gateway).also { it.load() }

            fi.selbenix.booklibraryui.Provider.playlistStore.set(Optional(playlistsStore))
        } else {
            // Only the playlists sync URL is pushed to an existing store.
            appconfig.playlistsSyncUrl?.let { playlistsSyncUrl ->
                fi.selbenix.booklibraryui.Provider.playlistStore.get { playlistStore ->
                    playlistStore.value?.updatePrefixUrl(playlistsSyncUrl) // handle change in urls
                }
            }
        }
    }

    private fun configureLibraryFilterController(
        context: Context,
        readingListController: ReadingListController,
        lastAccessedStore: LastAccessedStore
    ) {
        // The installer is handed as the callback to the read-books list holder, so the filter
        // controller sees that store, or its absence, once the holder has a value.
        fi.selbenix.booklibraryui.Provider.readBooksListStore.get(
            LibraryFilterControllerInstaller(context, readingListController, lastAccessedStore)
        )
    }

    /**
     * Creates the review prompt once with its own "review_prompt" preferences; later configs
     * replace its config in place, and a missing config empties the holder.
     */
    private fun configureReviewPrompt(context: Context, bookLibraryAppconfig: BookLibraryAppconfig?) {
        val reviewPromptConfig = bookLibraryAppconfig?.reviewPrompt
        if (reviewPromptConfig == null) {
            fi.selbenix.booklibraryui.Provider.reviewPrompt.set(Optional(null))
            return
        }

        if (!fi.selbenix.booklibraryui.Provider.reviewPrompt.isSet) {
            val sharedPreferences = context.getSharedPreferences("review_prompt", Context.MODE_PRIVATE)
            val reviewPrompt = ReviewPrompt(reviewPromptConfig, sharedPreferences)
            fi.selbenix.booklibraryui.Provider.reviewPrompt.set(Optional(reviewPrompt))
        } else {
            // Has no effect when the holder holds an empty Optional.
            fi.selbenix.booklibraryui.Provider.reviewPrompt.get()?.value?.reviewPromptConfig = reviewPromptConfig
        }
    }

    /**
     * Checks whether this is an opportune moment for a review prompt and, if it is,
     * emits on [opportuneMomentForReviewPrompt].
     */
    internal fun checkForReviewPrompt() {
        // Waits until the review prompt holder is set; an empty holder counts as not opportune,
        // and only true results emit.
        fi.selbenix.booklibraryui.Provider.reviewPrompt.getSingle().flatMap { reviewPrompt ->
            reviewPrompt.value?.opportuneMomentForReviewPrompt() ?: Single.just(false)
        }.subscribeBy(onSuccess = { isOpportuneMoment ->
            if (isOpportuneMoment) {
                reviewPromptPublisher.onNext(Unit)
            }
        })
    }

    /**
     * Internal app lifecycle listener functions
     */
    private fun onAppToForeground() {
        // Ignores foreground events until the first appconfig download has completed.
        if (!initialContentFetchCompleted) {
            return
        }
        Log.debug { "Entered foreground" }
        // Resumes the network monitoring that onAppToBackground paused.
        networkStateProvider.setMonitoringEnabled(true)
        fi.selbenix.booklibraryui.Provider.eventLogger.get { eventLogger ->
            eventLogger.value?.onAppToForeground()
        }
        // Each return to the foreground refreshes remote state, the appconfig, the feed and the
        // editions feed.
        refreshContent(true)
    }

    private fun onAppToBackground() {
        Log.debug { "Entered background" }
        // Unlike the foreground handler, this runs even before the first download completes, and
        // it needs start() to have set networkStateProvider.
        networkStateProvider.setMonitoringEnabled(false)
        // Pending positions are uploaded on every move to the background when position sync
        // exists.
        fi.selbenix.booklibraryui.Provider.positionSyncService.get()?.value?.uploadPositions()
        fi.selbenix.booklibraryui.Provider.eventLogger.get { eventLogger ->
            eventLogger.value?.onAppToBackground()
        }
        // Going to the background is one of the two moments, with read-books list changes, at
        // which a review prompt is considered.
        checkForReviewPrompt()
    }
}
