/*
 * Shows one remote-config feed page as a segmented RecyclerView list, tracks which teasers users
 * see and restores the scroll position. Data flows from remoteConfigComponent to the page for
 * newsPageId, then to that page's feed in the database, which drives the theme, toolbar logo and
 * section analytics. onAttach must run before onCreateView: it opens the subscriptions and builds
 * newsSegment and newsAdapter, and the view binds that adapter. Visibility events from
 * AdapterVisibilityListener reach impressionsDataHandler. Those impressions are added to the
 * current ImpressionsDataBuilder, which is sent and replaced whenever data is flushed.
 */
package fi.hs.android.news

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenravo.android.FenravoUtils
import com.fenravo.android.isNonNull
import com.fenravo.android.runInUi
import com.fenravo.android.extensions.argumentString
import com.fenravo.android.extensions.argumentStringOpt
import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.ifContext
import com.fenravo.android.extensions.size
import com.fenravo.android.extensions.width
import com.fenravo.android.extensions.windowManager
import com.fenravo.android.recyclerview.FastScrollingLinearLayoutManager
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import fi.hs.android.common.getThemeRes
import fi.hs.android.common.setup
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.analytics.ImpressionsDataBuilder
import fi.hs.android.common.api.analytics.PersonalizationAnalytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.common.fragments.SnapFragment
import fi.hs.android.common.fragments.ThemeHolder
import fi.hs.android.common.newspage.AdapterVisibilityListener
import fi.hs.android.common.newspage.NewsElementData
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.common.ui.snapActivity
import fi.hs.android.common.ui.showOrLaunchArticle
import fi.hs.android.database.Database
import fi.hs.android.news.databinding.NewsFragmentBinding
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.SegmentAdapter
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.lazyWrapper
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.onChangeOnMain
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import org.koin.android.ext.android.inject
import kotlin.reflect.KFunction
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

@Suppress("LeakingThis")
open class NewsFragment : SnapFragment(), Loadable, ThemeHolder {

    /**
     * Non-null only between onCreateView and onDestroyView, so every use outside the view
     * lifecycle goes through a safe call.
     */
    var binding: NewsFragmentBinding? = null
        private set

    val db: Database by inject()
    val remoteConfigComponent: Observable<RemoteConfig> by inject()
    val componentProvider: ComponentProvider by inject()
    val segmentProvider: SegmentProvider by inject()
    val settings: Settings by inject()
    val analytics: Analytics by inject()
    val onboardingCardUtils: OnboardingCardUtils by inject()
    val analyticsEngine: PersonalizationAnalytics by inject()
    val userEntitlements: UserEntitlements by inject()
    val safe: Safe by inject()
    /**
     * Set through setArguments in the companion, so it is stored with the fragment's arguments
     * rather than in a field.
     */
    var newsPageId: String by argumentString()
    var newsPageTitle: String? by argumentStringOpt()
    /**
     * Both lateinit values are assigned in onAttach; reading them earlier, for example in
     * onCreateView before attach, would throw.
     */
    lateinit var newsSegment: Segment<*>
    lateinit var newsAdapter: SegmentAdapter
    val remoteConfig: RemoteConfig by remoteConfigComponent

    /**
     * Lazy so that newsPageId is read on first use, after setArguments, and not while the fragment
     * is being constructed.
     */
    open val pageObservable: Observable<RemoteConfig.Page.FeedPage> by lazy {
        remoteConfigComponent.map { it.pages.feedPage(newsPageId, this) }
    }
    val page: RemoteConfig.Page.FeedPage by lazyWrapper { pageObservable }

    /**
     * Follows the database feed for the current page's url and switches to a new feed whenever the
     * configured page changes.
     */
    val feedObservable: Observable<Feed?> by lazy {
        pageObservable.flatMap {
            db.getFeed(it.url)
                .observable { null }
        }
    }

    /**
     * Null while no feed is loaded, which hides the toolbar logo in onCreateView.
     */
    override val themeObservable: Observable<Int?> by lazy {
        feedObservable.map {
            if (it != null) it.getThemeRes() else null
        }
    }

    /**
     * Subclasses can override this with false to keep the list position when showPage runs.
     */
    open val scrollToTop: Boolean = true
    private val adapterVisibilityListener = AdapterVisibilityListener()

    /**
     * Stays null until onAttach stores the combined settings and remote-config delay, so the
     * flattened observable below can be handed to segments before that value exists.
     */
    private val timeBeforeShowingAdsObservable =
        mutableObservable<Observable<Duration?>?>(null)
    val refreshObservableForSegments = timeBeforeShowingAdsObservable.flatMapNullable { it }

    /**
     * Lazy so the same listener instance is given to swipeRefresh on each view creation.
     */
    val newsRefreshListener: () -> Unit by lazy {
        {
            load(isRefresh = true)
        }
    }

    /**
     * Unlike pageObservable, this looks the page up without the fragment and yields null when the
     * page or its source is missing; a null source leaves impressionsDataBuilder null.
     */
    open val articleImpressionSourceObservable: Observable<String?> by lazy {
        remoteConfigComponent.map {
            it.pages.feedPage(newsPageId)?.articleImpressionSource
        }
    }

    private var profileIdSubscription: Subscription? = null
    private var articleImpressionSourceSubscription: Subscription? = null
    /**
     * Keeps the first time each teaser became visible. On exit it records an impression with the
     * elapsed time; for example, a teaser that entered and left three seconds later is added with
     * about three seconds and clicked false.
     */
    private val impressionsDataHandler = object : ArticleVisibilityListener {
        val visibles = mutableMapOf<Teaser, Timestamp.RelativeTime>()
        val time: Timestamp.RelativeTime
            get() = Timestamp.RelativeTime.now()

        override fun enter(teaser: Teaser) {
            val teaserTime = visibles[teaser]
            // A repeated enter for a teaser that is still visible keeps the original start time.
            if (teaserTime == null) {
                visibles[teaser] = time
            }
        }

        override fun exit(teaser: Teaser) {
            // An impression is marked as not allowed when the hard paywall would be shown for that
            // teaser.
            val isAllowed = !userEntitlements.shouldShowHardPaywall(teaser)
            val teaserTime = visibles[teaser]
            val teaserMetadata = teaser.peAnalyticsMetadata
            // A teaser with no recorded entry or no analytics metadata gives no impression, but it
            // is still removed below.
            if (teaserTime != null && teaserMetadata != null) {
                impressionsDataBuilder?.addImpression(
                    teaser.id,
                    isAllowed,
                    teaserTime.elapsed,
                    teaserMetadata,
                    false
                )
            }
            visibles.remove(teaser)
        }

        // Records every still-visible teaser, marking only the one whose id equals clicked. It
        // clears the map even when no builder exists, so timing restarts from later enter events.
        fun flush(clicked: String?) {
            impressionsDataBuilder?.apply {
                visibles.forEach { (teaser, time) ->
                    teaser.peAnalyticsMetadata?.let { metadata ->
                        val isAllowed = !userEntitlements.shouldShowHardPaywall(teaser)
                        addImpression(teaser.id, isAllowed, time.elapsed, metadata, clicked == teaser.id)
                    }
                }
            }
            visibles.clear()
        }
    }

    /**
     * Drives the swipe-refresh spinner in onAttach while the database reports this page's feed as
     * loading.
     */
    open val isPageLoadingObservable: Observable<Boolean> by lazy {
        pageObservable
            .map { page -> page.url }
            .flatMap { url -> db.isFeedLoading(url) }
    }

    private var isPageLoadingSubscription: Subscription? = null

    /**
     * Replaced in newImpressionDataSource and null whenever the source is null or blank; then
     * impressions are dropped.
     */
    var impressionsDataBuilder: ImpressionsDataBuilder? = null

    /**
     * Stays a no-op until onSegmentCreated receives a Loadable segment, so load calls before that
     * do nothing.
     */
    var loadFunction: (Boolean) -> Unit = { }

    /**
     * Null until the feed and its analytics metadata exist; the page is read when each feed value
     * is mapped.
     */
    open val analyticsObservable: Observable<Pair<AnalyticsMetadata, RemoteConfig.Page.FeedPage>?> by lazy {
        feedObservable
            .map { feed -> feed?.analyticsMetadata?.let { metadata -> Pair(metadata, page) } }
    }
    private var analyticsSubscription: Subscription? = null

    // NewsSegment's click handlers call this with the clicked teaser's id and then start the
    // article themselves: the id marks the clicked teaser in the impressions flushed here.
    val onTeaserClicked: KFunction<Unit> = ::flushImpressionData

    /**
     * Read in onAttach and passed to every impressions builder created afterwards.
     */
    var splitTestVariant: String? = null

    /**
     * Holds the item id restored in onViewStateRestored until onResume scrolls to it once.
     */
    var savedArticleItemId: Long? = null
    private lateinit var impressionsDataSubscription: Subscription

    companion object {
        fun createFragment(pageId: String, pageTitle: String? = null): NewsFragment {
            return NewsFragment().setArguments(pageId, pageTitle)
        }

        /**
         * Generic so that subclasses get their own type back for chaining.
         */
        fun <F : NewsFragment> F.setArguments(pageId: String, pageTitle: String?) : F {
            newsPageId = pageId
            newsPageTitle = pageTitle
            return this
        }

        /**
         * Without this rename, the extension above and this function would compile to the same JVM
         * signature.
         */
        @JvmName("setArgumentsOf")
        fun <F : NewsFragment> setArguments(fragment: F, pageId: String, pageTitle: String?): F = fragment.setArguments(pageId, pageTitle)
    }

    open fun onSegmentCreated(segment: Segment<*>) {
        logger.debug {
            "onSegmentCreated: $segment, segment ${if (segment is Loadable) "Loadable" else "not Loadable"}"
        }
        // Sends load calls to the segment when it implements Loadable; any other segment leaves
        // loading as a no-op.
        loadFunction = (segment as? Loadable)?.let { loadable ->
            { refresh: Boolean -> loadable.load(refresh) }
        } ?: { }
    }

    /**
     * Only logs the display density and widths, to help choose resource qualifiers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.debug {
            val density = view.context.resources.displayMetrics.density
            val dpWidth = view.context.resources.displayMetrics.widthPixels / density
            "onViewCreated density: $density, dp_width: $dpWidth, screen_width (pixels): ${view.context.windowManager.defaultDisplay.size.width}, front_width: ${context?.resources?.getDimension(R.dimen.front_width) ?: 0f}, res-file: values-w${dpWidth.toInt()}dp"
        }
    }

    /**
     * A change of the encoded account id scrolls to the top and forces a refresh. A new article
     * impression source flushes the current impressions and starts a new builder.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        profileIdSubscription = safe.userProfileObservable
            .map { it?.accountIdEncoded }
            .onChangeOnMain {
                scrollToTop()
                load(isRefresh = true)
            }
        articleImpressionSourceSubscription =
            articleImpressionSourceObservable.runAndOnChange { source ->
                newImpressionDataSource(source)
            }

        isPageLoadingSubscription = isPageLoadingObservable.onChangeOnMain { isRefreshing ->
            binding?.swipeRefresh?.isRefreshing = isRefreshing
        }

        // A delay set in remote config wins over the settings value. For example, settings five
        // seconds and config null gives five seconds, while config two seconds gives two.
        val timeBeforeShowingAdsSegments = settings.timeBeforeShowingAdsObservable.join(
            remoteConfigComponent.map { remoteConfig -> remoteConfig.ads.segmentTimeToShow }
        ) { timeFromSettings, segmentTime -> segmentTime ?: timeFromSettings }
        timeBeforeShowingAdsObservable.setValue(timeBeforeShowingAdsSegments)
        splitTestVariant = remoteConfig.pages.pageById(newsPageId)?.splitTestVariant
        // The segment needs splitTestVariant and the ad delay, both set above. Its adapter is then
        // watched for teaser visibility, which feeds impressionsDataHandler.
        newsSegment = createNewsSegment(context)
        newsAdapter = newsSegment.adapter()
        adapterVisibilityListener.attach(newsAdapter)
        impressionsDataSubscription =
            adapterVisibilityListener.articleImpressionsDataHandler(impressionsDataHandler)
    }


    /**
     * Closes every subscription opened in onAttach and stops visibility tracking on the adapter.
     */
    override fun onDetach() {
        FenravoUtils.close(
            articleImpressionSourceSubscription,
            isPageLoadingSubscription,
            profileIdSubscription,
            impressionsDataSubscription,
        )
        adapterVisibilityListener.detach()
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = NewsFragmentBinding.inflate(inflater, container, false).also {
            it.recyclerView.adapter = newsAdapter
            it.recyclerView.layoutManager =
                object : FastScrollingLinearLayoutManager(it.context) {
                    override fun calculateExtraLayoutSpace(
                        state: RecyclerView.State,
                        extraLayoutSpace: IntArray
                    ) {
                        super.calculateExtraLayoutSpace(state, extraLayoutSpace)

                        // Adds extra layout space from remote config based on the list height,
                        // using lazyLoadingScreenHeightsBeforeLoadingFeeds, so items beyond the
                        // screen are laid out ahead of time.
                        remoteConfig.ads.calculateExtraLayoutSpace(
                            height,
                            extraLayoutSpace,
                        ) { it.lazyLoadingScreenHeightsBeforeLoadingFeeds }

                    }
                }
        }
        // Assigned before showPage so that scrollToTop reaches the new RecyclerView.
        this.binding = binding
        binding.swipeRefresh.setup(newsRefreshListener)
        showPage()
        load(false)
        // Maps the feed theme to a logo drawable, hiding the toolbar when there is none. The
        // subscription is closed with the view lifecycle.
        themeObservable.map { themeId ->
            themeId?.let {
                ContextCompatResourceCache.getInstance(it, binding.context)
                    .let { cache ->
                        cache.provideDrawable(R.drawable.tb_hs)
                    }
            }
        }.runAndOnChangeOnMain(isFireOnSubscribe = false) { logo ->
            binding.toolbar.isVisible = logo != null
            binding.toolbar.navigationIcon = logo
        }.closeOnDestroy(viewLifecycleOwner)
        return binding.root
    }

    override fun onDestroyView() {
        // Removes the refresh listener before the binding is dropped, so the view no longer
        // references the fragment's listener.
        binding?.swipeRefresh?.setOnRefreshListener(null)
        binding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the stable item id of the first teaser at or after the first visible row; nothing
        // is saved when no teaser follows.
        val layoutManager =
            binding?.recyclerView?.layoutManager as? LinearLayoutManager
        layoutManager?.run {
            findFirstArticleItemIdAfter(findFirstVisibleItemPosition())?.let { itemId ->
                outState.putLong("LAYOUT_MANAGER_STATE_KEY", itemId)
            }
        }
    }

    /**
     * Skips non-teaser rows from position onward. For example, if rows 0 and 1 are headers and row
     * 2 is a teaser, position 0 returns row 2's id.
     */
    fun findFirstArticleItemIdAfter(position: Int): Long? {
        return (position until newsAdapter.itemCount).asSequence()
            .filter { (newsAdapter.dataAt(it) as? NewsElementData)?.laneItem is Teaser }
            .firstOrNull()?.let {
                newsAdapter.getItemId(it)
            }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Only a stored key yields a value, because getLong would otherwise return 0 rather than
        // null.
        savedArticleItemId = savedInstanceState
            ?.takeIf { it.containsKey("LAYOUT_MANAGER_STATE_KEY") }
            ?.getLong("LAYOUT_MANAGER_STATE_KEY")
    }

    override fun onStop() {
        // Sends pending impressions when the fragment stops and starts a new builder with the same
        // source.
        if (impressionsDataBuilder != null) {
            flushImpressionData()
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Looks the saved id up among current adapter ids, because positions may have shifted. If
        // the id is gone, no scroll happens.
        savedArticleItemId?.let { itemId ->
            runInUi {
                binding
                    ?.recyclerView
                    ?.let { recyclerView ->
                        (0 until newsAdapter.itemCount).asSequence()
                            .filter { newsAdapter.getItemId(it) == itemId }
                            .firstOrNull()
                            ?.let(recyclerView::scrollToPosition)
                    }
            }
        }
        savedArticleItemId = null
        // Subscribed here and closed in onPause, so section Appear events are sent only while the
        // fragment is resumed and has an activity.
        analyticsSubscription = analyticsObservable
            .runAndOnChange { metadataAndPage ->
                lifecycleActivity?.let { activity ->
                    metadataAndPage?.let { (metadata, page) ->
                        analytics.sendSectionView(
                            activity,
                            metadata,
                            EventType.Appear,
                            page = page,
                        )
                    }
                }
            }
    }

    override fun onPause() {
        FenravoUtils.close(analyticsSubscription)
        super.onPause()
    }

    @Suppress("UNCHECKED_CAST")
    open fun createNewsSegment(context: Context): Segment<*> {
        return NewsPageSegment(
            componentProvider,
            onboardingCardUtils,
            remoteConfigComponent,
            isNonNull(context.snapActivity),
            pageObservable,
            refreshObservableForSegments,
            emptyList(),
            segmentProvider.createStickyCardsSegment(),
            { configPage, articleSource ->
                segmentProvider.createDefaultNewsSegment(
                    configPage,
                    articleSource,
                    R.dimen.match_parent,
                    onTeaserClicked as (String) -> Unit
                )
            },
            newsPageTitle ?: page.name,
            false,
            ::onSegmentCreated,
        )
    }

    /**
     * Reuses the current builder's source, so it sends the pending impressions and continues with
     * a fresh builder.
     */
    fun flushImpressionData(clicked: String? = null) =
        newImpressionDataSource(impressionsDataBuilder?.source, clicked)

    /**
     * Runs only when a context is available. It first moves visible teasers into the old builder
     * and sends it, then creates a builder for a non-blank source.
     */
    fun newImpressionDataSource(source: String?, clicked: String? = null) {
        ifContext { context ->
            logger.debug { "newImpressionDataSource $source" }
            impressionsDataHandler.flush(clicked)
            impressionsDataBuilder?.sendImpressions()
            impressionsDataBuilder = source?.takeIf(String::isNotBlank)?.let {
                analyticsEngine.impressionDataBuilder(context, it, splitTestVariant)
            }
        }
    }

    /**
     * Also flushes impressions, so the teasers seen before the page was shown are sent.
     */
    fun showPage() {
        if (scrollToTop) {
            scrollToTop()
        }
        flushImpressionData()
    }

    fun scrollToTop() {
        binding?.recyclerView?.scrollToPosition(0)
    }

    override fun smoothScrollToTop() {
        binding?.recyclerView?.smoothScrollToPosition(0)
    }

    override fun load(isRefresh: Boolean) = loadFunction(isRefresh)

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    private fun openTeaser(teaser: Teaser) {
        lifecycleActivity?.snapActivity?.showOrLaunchArticle(teaser)
    }
}
