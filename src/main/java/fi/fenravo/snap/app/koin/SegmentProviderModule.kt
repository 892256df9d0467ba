/*
 * Registers one SegmentProvider in a dependency module and implements it as an anonymous object
 * that builds each kind of list segment on request. The module's single block resolves eighteen
 * dependencies with get() and passes them to segmentProvider, which captures them in its closure.
 * Each create method then combines those shared services with the arguments of its own call; the
 * provider keeps no cache of the segments it returns. Four factories hand the provider itself to
 * the segment they build, and the news-feed ad factory returns null instead of an ad segment when
 * ads are off or building one fails.
 */
package fi.fenravo.snap.app.koin

import android.content.Context

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import com.fenravo.snap.stock.ticker.StockTickerSegment

import fi.hs.android.appnexus.AdSegment
import fi.hs.android.audio.playlist.PlaylistSegment
import fi.hs.android.audio.playlist.QueueSegment
import fi.hs.android.audio.sections.SectionsSegment
import fi.hs.android.common.isPhone
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.audio.AudioServiceBindingHandler
import fi.hs.android.common.api.audio.AudioServiceStatus
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.model.Ad
import fi.hs.android.common.api.model.AdMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.LocalNewsBox
import fi.hs.android.common.api.model.StockInstrument
import fi.hs.android.common.api.model.TeaserList
import fi.hs.android.common.api.model.Tickers
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.AdFactoryProvider
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.database.Database
import fi.hs.android.localnews.LocalNewsSegment
import fi.hs.android.news.DefaultNewsSegment
import fi.hs.android.news.NewsSegment
import fi.hs.android.news.segment.GenericListNewsSegment
import fi.hs.android.news.segment.NumberedListNewsSegment
import fi.hs.android.news.segment.TeaserListSegment
import fi.hs.android.news.segment.TickersSegment
import fi.hs.android.news.segment.TimestampListNewsSegment
import fi.hs.android.personal.interest.segments.PersonalInterestsIntroCardSegment
import fi.hs.android.personal.interest.segments.PersonalInterestsSelectionSegment
import fi.hs.android.personal.tags.PersonalTagsSegment
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.search.SearchSegment
import fi.hs.stickycards.StickyCardsSegment

import info.ljungqvist.yaol.Observable

import mu.KotlinLogging

/**
 * Used only by createNewsFeedAdSegment, to log a failure before that method falls back to null.
 */
private val logger = KotlinLogging.logger {}

/**
 * Built once, when this file's top-level properties are initialised, so every reader of
 * segmentProviderModule shares the same module object rather than calling the factory again.
 */
val segmentProviderModule: SnapModule = getSegmentProviderModule()

/**
 * Java callers see this function as createSegmentProviderModule, while Kotlin code keeps the name
 * getSegmentProviderModule.
 */
@JvmName("createSegmentProviderModule")
internal fun getSegmentProviderModule(): SnapModule =
    snapModule {
        // Registered with single, so the container is asked for one provider and every segment it
        // creates shares the same captured services. Each argument below is filled by get(),
        // resolved by the type of the matching parameter of segmentProvider. Adding a parameter
        // there therefore also needs a binding for that type somewhere in the container, or
        // resolution fails when the provider is first requested.
        single {
            segmentProvider(
                adFactoryProvider = get(),
                analytics = get(),
                audioServiceBindingHandler = get(),
                ttsPlaylistStatusService = get(),
                componentProvider = get(),
                db = get(),
                dialogProvider = get(),
                safeLoginManager = get(),
                issueLayoutDataFactory = get(),
                kruxSegments = get(),
                remoteConfigComponent = get(),
                safe = get(),
                savedArticlesService = get(),
                settings = get(),
                urlUtils = get(),
                userEntitlements = get(),
                userTagsService = get(),
                context = get(),
            )
        }
    }

/**
 * Returns an object rather than a named class, so all create methods read the parameters directly
 * as closure values. Each parameter's value is whatever the caller passed once, at construction,
 * and is then shared by every segment built afterwards.
 */
internal fun segmentProvider(
    adFactoryProvider: AdFactoryProvider,
    analytics: Analytics,
    audioServiceBindingHandler: AudioServiceBindingHandler,
    ttsPlaylistStatusService: AudioServiceStatus,
    componentProvider: ComponentProvider,
    db: Database,
    dialogProvider: DialogProvider,
    safeLoginManager: SafeLoginManager,
    issueLayoutDataFactory: IssueLayoutData.Factory,
    kruxSegments: KruxSegments,
    remoteConfigComponent: Observable<out RemoteConfig>,
    safe: Safe,
    savedArticlesService: SavedArticlesService,
    settings: Settings,
    urlUtils: UrlUtils,
    userEntitlements: UserEntitlements,
    userTagsService: UserTagsService,
    context: Context
) = object : SegmentProvider {
    // The application context outlives any single screen. It is used for the phone check and for
    // SectionsSegment, while several other factories receive the context parameter exactly as
    // given.
    private val applicationContext = context.applicationContext
    // Evaluated once, when the provider is created, and then reused for every NewsSegment. A
    // change in what isPhone reports after that point is not seen by later segments.
    private val isPhone = applicationContext.isPhone()


    // Wraps each emitted Feed? into NewsSegment.SegmentData through map, then delegates to the
    // private overload with a no-op onResult, so the caller is never told the load outcome.
    override fun createNewsSegment(
        observable: Observable<out Feed?>,
        page: Observable<out RemoteConfig.Page?>,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): Segment<*> = createNewsSegment(
        dataObservable = observable.map(NewsSegment::SegmentData),
        page = page,
        articleSource = articleSource,
        position = position,
        onTeaserClicked = onTeaserClicked,
        onResult = { },
    )

    // Builds exactly the same segment as createNewsSegment from its entry observable. The two
    // public names differ only in the interface method they fulfil.
    override fun createTagFeedSegment(
        entry: Observable<out Feed?>,
        page: Observable<out RemoteConfig.Page?>,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): Segment<*> = createNewsSegment(
        dataObservable = entry.map(NewsSegment::SegmentData),
        page = page,
        articleSource = articleSource,
        position = position,
        onTeaserClicked = onTeaserClicked,
        onResult = { },
    )

    // Shared builder for both feed entry points. The caller's position travels on as layoutWidth,
    // and onResult becomes the segment's load callback. Passing this as segmentProvider gives the
    // NewsSegment access to this same provider instance.
    private fun createNewsSegment(
        dataObservable: Observable<NewsSegment.SegmentData>,
        page: Observable<out RemoteConfig.Page?>,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit,
        onResult: (result: Boolean) -> Unit
    ) = NewsSegment(
        adFactoryProvider = adFactoryProvider,
        analytics = analytics,
        componentProvider = componentProvider,
        dialogProvider = dialogProvider,
        safeLoginManager = safeLoginManager,
        issueLayoutDatafactory = issueLayoutDataFactory,
        safe = safe,
        savedArticlesService = savedArticlesService,
        segmentProvider = this,
        context = context,
        observable = dataObservable,
        page = page,
        articleSource = articleSource,
        layoutWidth = position,
        isPhone = isPhone,
        onTeaserClicked = onTeaserClicked,
        load = onResult,
    )

    // Here position is passed as pageSize, not as a width. Unlike createNewsSegment, the segment
    // is given the database and the page observable rather than a feed observable.
    override fun createDefaultNewsSegment(
        page: Observable<out RemoteConfig.Page.FeedPage?>,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): Segment<*> = DefaultNewsSegment(
        db = db,
        segmentProvider = this,
        page = page,
        articleSource = articleSource,
        pageSize = position,
        onTeaserClicked = onTeaserClicked
    )

    // Position becomes the offset argument. The query observable is passed through as is, so each
    // new search term reaches the segment through that observable rather than through a new call
    // here.
    override fun createSearchSegment(
        page: Observable<out RemoteConfig.Page?>,
        articleSource: ArticleSource.Builder,
        position: Int,
        searchQueryObservable: Observable<String>,
        onTeaserClicked: (articleUrl: String) -> Unit
    ) = SearchSegment(
        analytics = analytics,
        db = db,
        segmentProvider = this,
        page = page,
        articleSource = articleSource,
        offset = position,
        searchQueryObservable = searchQueryObservable,
        onTeaserClicked = onTeaserClicked
    )

    // Returns null in three cases. First, metadata is null; second, metadata.disableAds is true,
    // which takeIf filters out; third, AdSegment.createNewsFeedAdProvider throws. For example,
    // metadata with disableAds = false goes through to the builder, while the same metadata with
    // disableAds = true yields null without calling it. Callers must therefore handle a missing ad
    // slot.
    override fun createNewsFeedAdSegment(
        ad: Ad,
        metadata: AdMetadata?,
        adProvider: AdProvider,
        interstitialFrequency: Int?
    ): AdSegment? = metadata?.takeIf { !it.disableAds }?.let {
        // runCatching traps any Throwable from the builder. onFailure logs it with a message, and
        // getOrNull then turns the failed result into null instead of letting the exception
        // escape.
        runCatching {
            AdSegment.createNewsFeedAdProvider(
                ad = ad,
                metadata = it,
                adProvider = adProvider,
                interstitialFrequency = interstitialFrequency
            )
        }.onFailure { logger.error(it) { "Failed to create news feed ad segment" } }.getOrNull()
    }

    // Position is passed as layoutWidth. The page is a plain nullable value here, not an
    // observable, so the segment is tied to the page as it was at call time.
    override fun createNumberedListNewsSegment(
        teaserList: TeaserList,
        page: RemoteConfig.Page?,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): Segment<*> = NumberedListNewsSegment(
        analytics = analytics,
        componentProvider = componentProvider,
        db = db,
        dialogProvider = dialogProvider,
        safeLoginManager = safeLoginManager,
        safe = safe,
        savedArticlesService = savedArticlesService,
        articleSource = articleSource,
        layoutWidth = position,
        page = page,
        teaserList = teaserList,
        onTeaserClicked = onTeaserClicked
    )

    // The only difference from the pictures variant is showPicture = false. Keep the
    // remaining arguments in step between the two.
    override fun createGenericListNewsSegment(
        teaserList: TeaserList,
        page: RemoteConfig.Page?,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): Segment<*> = GenericListNewsSegment(
        analytics = analytics,
        componentProvider = componentProvider,
        db = db,
        dialogProvider = dialogProvider,
        safeLoginManager = safeLoginManager,
        safe = safe,
        savedArticlesService = savedArticlesService,
        articleSource = articleSource,
        layoutWidth = position,
        page = page,
        teaserList = teaserList,
        showPicture = false,
        onTeaserClicked = onTeaserClicked
    )

    // Same construction as createGenericListNewsSegment, but with showPicture = true.
    override fun createGenericPictuesListNewsSegment(
        teaserList: TeaserList,
        page: RemoteConfig.Page?,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): Segment<*> = GenericListNewsSegment(
        analytics = analytics,
        componentProvider = componentProvider,
        db = db,
        dialogProvider = dialogProvider,
        safeLoginManager = safeLoginManager,
        safe = safe,
        savedArticlesService = savedArticlesService,
        articleSource = articleSource,
        layoutWidth = position,
        page = page,
        teaserList = teaserList,
        showPicture = true,
        onTeaserClicked = onTeaserClicked
    )

    // The caller's position is handed on under the name theme, and the teaser list under list.
    // Keep this mapping in mind when comparing with the sibling list factories, which use
    // layoutWidth and teaserList.
    override fun createTimestampListNewsSegment(
        teaserList: TeaserList,
        page: RemoteConfig.Page?,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): Segment<*> = TimestampListNewsSegment(
        analytics = analytics,
        componentProvider = componentProvider,
        db = db,
        dialogProvider = dialogProvider,
        safeLoginManager = safeLoginManager,
        safe = safe,
        savedArticlesService = savedArticlesService,
        articleSource = articleSource,
        theme = position,
        page = page,
        list = teaserList,
        onTeaserClicked = onTeaserClicked
    )

    // Position again maps to layoutWidth. The argument order differs from the other list
    // factories, but named arguments make the order irrelevant.
    override fun createTeaserListSegment(
        teaserList: TeaserList,
        page: RemoteConfig.Page?,
        articleSource: ArticleSource.Builder,
        position: Int,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): Segment<*> = TeaserListSegment(
        analytics = analytics,
        componentProvider = componentProvider,
        db = db,
        dialogProvider = dialogProvider,
        safe = safe,
        safeLoginManager = safeLoginManager,
        savedArticlesService = savedArticlesService,
        page = page,
        articleSource = articleSource,
        layoutWidth = position,
        teaserList = teaserList,
        onTeaserClicked = onTeaserClicked
    )

    // Builds the user's own tags segment. It leaves suggestedTags unset, whereas
    // createSuggestedThemesSegment sets it to true.
    override fun createPersonalThemesSegment(title: String, personalTagsUrl: String) =
        PersonalTagsSegment(
            analytics = analytics,
            componentProvider = componentProvider,
            db = db,
            personalTagsUrl = personalTagsUrl,
            title = title,
            userTagsService = userTagsService,
        )

    // Same construction as createPersonalThemesSegment with suggestedTags = true. Keep the shared
    // arguments of the two in step.
    override fun createSuggestedThemesSegment(title: String, personalTagsUrl: String) =
        PersonalTagsSegment(
            analytics = analytics,
            componentProvider = componentProvider,
            db = db,
            personalTagsUrl = personalTagsUrl,
            suggestedTags = true,
            title = title,
            userTagsService = userTagsService,
        )

    // Takes no page or position. The nullable feed and the tickers are passed straight through,
    // with no database access from this factory.
    override fun createTickersSegment(
        feed: Feed?,
        tickers: Tickers,
        articleSource: ArticleSource.Builder,
        onTeaserClicked: (articleUrl: String) -> Unit
    ): TickersSegment = TickersSegment(
        analytics = analytics,
        componentProvider = componentProvider,
        articleSource = articleSource,
        feed = feed,
        tickers = tickers,
        onTeaserClicked = onTeaserClicked
    )

    // The only factory that passes kruxSegments, and one of two that pass settings. Position is
    // again passed as layoutWidth.
    override fun createLocalNewsSegment(
        page: RemoteConfig.Page?,
        articleSource: ArticleSource.Builder,
        position: Int,
        localNewsBox: LocalNewsBox,
        onTeaserClicked: (articleUrl: String) -> Unit
    ) = LocalNewsSegment(
        analytics = analytics,
        componentProvider = componentProvider,
        db = db,
        dialogProvider = dialogProvider,
        kruxSegments = kruxSegments,
        safe = safe,
        safeLoginManager = safeLoginManager,
        savedArticlesService = savedArticlesService,
        settings = settings,
        articleSource = articleSource,
        layoutWidth = position,
        localNewsBox = localNewsBox,
        page = page,
        onTeaserClicked = onTeaserClicked
    )

    // The isActive observable is handed over as paywallAdsObservable. This factory passes the
    // context parameter, not applicationContext.
    override fun createInArticleAdSegment(
        adConfig: RemoteConfig.Ads.AdConfig,
        replaceAtAdPosition: Int?,
        adProvider: AdProvider,
        article: Article,
        isActive: Observable<Boolean>,
        showAdFrequency: Int?
    ) = AdSegment.createInArticleAdProvider(
        adConfig = adConfig,
        replaceAtAdPosition = replaceAtAdPosition,
        adProvider = adProvider,
        article = article,
        paywallAdsObservable = isActive,
        showAdFrequency = showAdFrequency,
        context = context
    )

    // Takes the same inputs as createInArticleAdSegment and maps them the same way; only the
    // AdSegment builder that is called differs.
    override fun createArticleAdSegment(
        adConfig: RemoteConfig.Ads.AdConfig,
        replaceAtAdPosition: Int?,
        adProvider: AdProvider,
        article: Article,
        isActive: Observable<Boolean>,
        showAdFrequency: Int?
    ) = AdSegment.createArticleAdSegment(
        adConfig = adConfig,
        replaceAtAdPosition = replaceAtAdPosition,
        adProvider = adProvider,
        article = article,
        paywallAdsObservable = isActive,
        showAdFrequency = showAdFrequency,
        context = context
    )

    // Takes no dependencies, so each call builds a fresh intro card without touching the captured
    // services.
    override fun createPersonalInterestsIntroCardSegment(): Segment<*> =
        PersonalInterestsIntroCardSegment()

    // Reads settings.personalInterestsTags at the moment of the call and hands that value to the
    // segment.
    override fun createPersonalInterestsSelectionSegment(): Segment<*> =
        PersonalInterestsSelectionSegment(settings.personalInterestsTags)

    override fun createAudioQueueSegment(itemListObservable: Observable<out List<PlaylistItem>>): Segment<*> =
        QueueSegment(ttsPlaylistStatusService, componentProvider, audioServiceBindingHandler)

    // Passes this provider to the playlist segment together with the shared audio status service.
    override fun createAudioPlaylistSegment(): Segment<*> =
        PlaylistSegment(this, ttsPlaylistStatusService)

    // Arguments are positional, so their order must match the SectionsSegment constructor exactly.
    // isExpanded comes from the caller, and everything else is captured state.
    override fun createAudioSectionsSegment(isExpanded: Boolean): Segment<*> =
        SectionsSegment(
            analytics,
            ttsPlaylistStatusService,
            componentProvider,
            remoteConfigComponent,
            savedArticlesService,
            urlUtils,
            userEntitlements,
            applicationContext,
            isExpanded,
        )

    // Gives the sticky cards segment the shared remote config observable, so the segment can
    // follow config changes through it.
    override fun createStickyCardsSegment(): Segment<*> {
        return StickyCardsSegment(remoteConfigComponent)
    }

    // Combines the captured database, config and URL helper with the caller's data URL and
    // instrument observable. The arguments are positional, so their order matters.
    override fun createStockTickerSegment(
        stockDataUrl: String,
        stockTickers: Observable<out List<StockInstrument>>
    ): Segment<*> =
        StockTickerSegment(db, remoteConfigComponent, urlUtils, stockDataUrl, stockTickers)
}
