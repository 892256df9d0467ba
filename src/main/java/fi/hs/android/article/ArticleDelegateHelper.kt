/*
 * Builds the rows of an article screen inside one segment transaction: it picks a layout
 * configuration for the article, keeps the parts that match the reader's entitlement, and turns
 * each kept part into either a single delegate row or a whole segment. The public processParts
 * works out the ad origin and layout model, then the private overload walks the parts in order and
 * puts a dynamic spacer in front of each part it adds, plus one spacer at the end. DelegateAdder
 * records every data object it adds, indexes data or segment visibility by part id, and owns the
 * spacer list. Its finishDataInit must run after all rows are added, because it lets data objects
 * resolve references to other parts by id and then re-measures every spacer on the main thread
 * whenever any tracked visibility changes.
 */
package fi.hs.android.article

import android.content.Context

import com.fenravo.android.throwIfDebug

import fi.hs.android.article.databinding.ArticleWrapperLevel0Binding
import fi.hs.android.article.delegate.AbstractArticleHeadMediaDelegateBase
import fi.hs.android.article.delegate.AdvertBottomLineDelegate
import fi.hs.android.article.delegate.AdvertTopLineDelegate
import fi.hs.android.article.delegate.ArticleCommentsDelegate
import fi.hs.android.article.delegate.ArticleDefaultDelegate
import fi.hs.android.article.delegate.ArticleDividerDelegate
import fi.hs.android.article.delegate.ArticleDividerThickDelegate
import fi.hs.android.article.delegate.ArticleHeadDateDelegate
import fi.hs.android.article.delegate.ArticleHeadDepartmentDelegate
import fi.hs.android.article.delegate.ArticleHeadEditorsDelegate
import fi.hs.android.article.delegate.ArticleHeadLiveNotificationDelegate
import fi.hs.android.article.delegate.ArticleHeadMediaDelegate
import fi.hs.android.article.delegate.ArticleHeadMediaXlDelegate
import fi.hs.android.article.delegate.ArticleHeadMediaXxlDelegate
import fi.hs.android.article.delegate.ArticleHeadPaywallMediaDelegate
import fi.hs.android.article.delegate.ArticleHeadPaywallMediaXlDelegate
import fi.hs.android.article.delegate.ArticleHeadPaywallMediaXxlDelegate
import fi.hs.android.article.delegate.ArticleHeadSubHeaderDelegate
import fi.hs.android.article.delegate.ArticleHeadTitleDelegate
import fi.hs.android.article.delegate.ArticlePictureBylineDelegate
import fi.hs.android.article.delegate.ArticlePictureCaptionDelegate
import fi.hs.android.article.delegate.ArticlePremiumSubscribersNoteDelegate
import fi.hs.android.article.delegate.ArticleRecipeHeaderDelegate
import fi.hs.android.article.delegate.ArticleWideSpacerDelegate
import fi.hs.android.article.delegate.DynamicSpacingDelegate
import fi.hs.android.article.delegate.PaywallIndicatorDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.article.koin.ArticleSegmentProvider
import fi.hs.android.common.themeRes
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.Visibility

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.join
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

import java.util.concurrent.atomic.AtomicInteger

/**
 * Maps the parts of an article layout to row delegates and segments, using the injected providers
 * to create delegates, article segments and news or ad segments.
 */
class ArticleDelegateHelper(
    private val provider: ArticleDelegateProvider,
    private val articleSegmentProvider: ArticleSegmentProvider,
    private val segmentProvider: SegmentProvider
) {

    /**
     * Fills the given transaction with the whole article and then finishes data init; the
     * transaction is only written to here.
     */
    fun processParts(
        adProvider: AdProvider,
        applicationContext: Context,
        transaction: Segment.SegmentTransaction,
        fileChooserListener: EmbedWebView.FileChooserListener,
        remoteConfig: RemoteConfig,
        article: Article,
        articleIsEdition: Boolean,

        articleIsActiveObservable: Observable<Boolean>,
        pageId: String?,
        addTopToolbar: Boolean,
        articleReloadTrigger: ArticleReloadTrigger,
        notEntitled: Boolean
    ) {
        // One adder per call, so the id index, data list and spacer chain belong to this article
        // only.
        val delegateAdder = DelegateAdder(provider, transaction)
        // Shared by every body segment created for this article; it is passed on unchanged to the
        // body segment provider.
        val bodyCounter = AtomicInteger()
        // Edition articles use the EDITION ad origin and all others use ONLINE; the value is only
        // passed on to body segments.
        val articleOrigin = if (articleIsEdition) {
            RemoteConfig.Ads.ArticleOrigin.EDITION
        } else {
            RemoteConfig.Ads.ArticleOrigin.ONLINE
        }

        // Editions always use the edition layout model, whatever their own model is; other
        // articles fall back to ARTICLE_LAYOUT_L when they have no layout model.
        processParts(
            adProvider,
            delegateAdder,
            fileChooserListener,
            remoteConfig,
            article,
            getLayoutModelConfiguration(
                applicationContext,
                if (articleIsEdition) Article.LayoutModel.ARTICLE_LAYOUT_EDITION else article.layoutModel ?: Article.LayoutModel.ARTICLE_LAYOUT_L
            ),
            bodyCounter,
            articleIsActiveObservable,
            pageId,
            articleOrigin,
            notEntitled,
            addTopToolbar,
            articleReloadTrigger,
            Wrapper(article.themeRes, ArticleWrapperLevel0Binding::inflate)
        )

        // Must come after every part is added, since it reads the complete data list and id map
        // and subscribes to all visibilities at once.
        delegateAdder.finishDataInit()
    }

    /**
     * Adds the optional toolbar filler, then each entitled part in configuration order, then the
     * closing spacer.
     */
    private fun processParts(
        adProvider: AdProvider,
        delegateAdder: DelegateAdder,
        fileChooserListener: EmbedWebView.FileChooserListener,
        remoteConfig: RemoteConfig,
        article: Article,
        layoutModelConfiguration: LayoutModelConfiguration,
        bodyCounter: AtomicInteger,
        activeObservable: Observable<Boolean>,
        pageId: String?,
        articleOrigin: RemoteConfig.Ads.ArticleOrigin,
        notEntitled: Boolean,
        addTopToolbar: Boolean,
        articleReloadTrigger: ArticleReloadTrigger,
        wrapper: Wrapper
    ) {
        // Counts middle ads for this pass only; each middle ad segment gets the next number,
        // starting at 1.
        val middleAdCounter = AtomicInteger()

        if (addTopToolbar) {
            // Uses the article's own layout model here even for editions, so the toolbar choice
            // can differ from the layout used for the parts.
            val options = (article.layoutModel ?: Article.LayoutModel.ARTICLE_LAYOUT_L).getOptions()
            if (options.topStyle != ArticleTopStyle.TRANSPARENT) {
                val delegate = provider.topNotTransparentToolbarFiller(wrapper)
                // The filler is added with no part, so it gets no id entry and no spacer, and the
                // spacer chain still starts from the edge margin.
                delegateAdder.add(delegate, delegate.data(article, article), null)
            }
        }

        // VISIBLE parts are always kept; for example, with notEntitled true the parts marked
        // NOT_ENTITLED stay and those marked ENTITLED are dropped, and with it false the reverse.
        val parts =
            setOf(Part.Visibility.VISIBLE, if (notEntitled) Part.Visibility.NOT_ENTITLED else Part.Visibility.ENTITLED)
                .let { visibilities -> layoutModelConfiguration.parts.filter { it.visibility in visibilities } }

        // Order matters: each added part links its spacer to the margins of the part added before
        // it.
        parts.forEach { part ->
            if (part is Part.Delegate) {
                createDelegate(article, delegateAdder, part, articleReloadTrigger, wrapper)
            } else if (part is Part.Segment) {
                createSegment(
                    adProvider,
                    article,
                    articleOrigin,
                    delegateAdder,
                    fileChooserListener,
                    bodyCounter,
                    activeObservable,
                    middleAdCounter,
                    pageId,
                    part,
                    articleReloadTrigger,
                    remoteConfig,
                    wrapper
                )
            }
        }

        // Closes the chain so the last added part gets a spacer between its bottom margin and the
        // edge.
        delegateAdder.addTailDynamicSpacer(wrapper)
    }

    /**
     * Collects what is added to one transaction and keeps the state needed to wire parts together
     * after all of them are added.
     */
    class DelegateAdder(
        private val provider: ArticleDelegateProvider,
        private val transaction: Segment.SegmentTransaction
    ) {
        /**
         * Every added delegate data object in order, spacer data included; finishDataInit scans it
         * for FinishDataInit and Visibility instances.
         */
        private val datas = mutableListOf<Any?>()

        /**
         * Keyed by part id; holds delegate data for delegate parts and the segment's visibility
         * for segment parts, so a later part with the same id overwrites the earlier entry.
         */
        private val dataById = mutableMapOf<Int, Any?>()

        /**
         * This contains the bottom margin of the last part that was added
         */
        private var prevBottomMargin: DynamicSpacingDelegate.Data.Margin = DynamicSpacingDelegate.Data.Margin.EdgeMargin

        /**
         * All spacers in order; each one measures itself against the whole list.
         */
        private val spacers = mutableListOf<DynamicSpacingDelegate.Data>()

        /**
         * Registers data under the part's id when there is one, then adds the row to the
         * transaction.
         */
        fun <T : Any> add(delegate: ArticleDelegate<T, *>, data: T, part: Part?) {
            part?.idRes?.let {
                dataById[it] = data
            }
            datas.add(data)
            transaction.add(delegate.delegate, data)
        }

        /**
         * Same as add but with the part required, so the data is always indexed when the part has
         * an id.
         */
        fun <T : Any> addDelegate(data: T, delegate: ArticleDelegate<T, *>, part: Part) {
            add(delegate, data, part)
        }

        /**
         * Segments are not put in datas, so they take no part in finishDataInit's visibility join;
         * only their visibility object is indexed by id.
         */
        fun addSegment(part: Part, segment: Segment<*>) {
            part.idRes?.let {
                dataById[it] = segment.visibility
            }
            transaction.addSegment(segment)
        }

        /**
         * Spacers go through add with no part, so they are tracked in datas but never indexed by
         * id.
         */
        private fun addDynamicSpacer(previousMargin: DynamicSpacingDelegate.Data.Margin, nextMargin: DynamicSpacingDelegate.Data.Margin, wrapper: Wrapper) {
            val delegate = provider.dynamicSpacingDelegate(wrapper)
            val data = DynamicSpacingDelegate.Data(
                previousMargin, nextMargin
            )

            add(delegate, data, null)

            // Kept separately as well so finishDataInit can re-measure only the spacers.
            spacers.add(data)
        }

        /**
         * For parts A then B, A gets a spacer from EdgeMargin to BottomMargin(A.topMargin), then B
         * gets one from TopMargin(A.bottomMargin) to BottomMargin(B.topMargin); the tail spacer
         * runs from TopMargin(B.bottomMargin) to EdgeMargin.
         */
        fun addDynamicSpacer(part: Part, partVisibility: Visibility, wrapper: Wrapper) {
            addDynamicSpacer(
                prevBottomMargin,
                DynamicSpacingDelegate.Data.Margin.BottomMargin(
                    part.topMargin,
                    partVisibility
                ),
                wrapper
            )
            // Remembers this part's bottom margin and visibility for the next spacer; it must be
            // set after the spacer above is built, or the spacer would pair the part with itself.
            prevBottomMargin = DynamicSpacingDelegate.Data.Margin.TopMargin(
                part.bottomMargin,
                partVisibility
            )
        }

        /**
         * Uses the margin left by the last part, or EdgeMargin if no part was added.
         */
        fun addTailDynamicSpacer(wrapper: Wrapper) {
            addDynamicSpacer(prevBottomMargin, DynamicSpacingDelegate.Data.Margin.EdgeMargin, wrapper)
        }

        /**
         * Set up any views relying on relative visibility to other views.
         */
        fun finishDataInit() {

            // Runs after all parts exist, so a data object can look up any other part's data or
            // visibility in the id map, whatever their order.
            datas.filterIsInstance<ArticleDelegate.FinishDataInit>().forEach {
                it.finishInit(dataById)
            }

            // Only data objects that implement Visibility are watched; segment visibilities are
            // reachable through the id map but are not in this list.
            val visibilityObservables = datas
                .filterIsInstance<Visibility>()
                .map { it.visibilityObservable }

            // Combines all visibility observables into one list observable, so a change in any of
            // them runs the block once; the block also runs once at once, which gives the spacers
            // their first measurement.
            subscription = visibilityObservables
                .join { shouldBeVisible: Array<Boolean> ->
                    shouldBeVisible.toList()
                }
                .runAndOnChangeOnMain {
                    // Each spacer is given the full list, so it can take its neighbours into
                    // account when it measures itself.
                    spacers.forEach {
                        it.measureSpacer(spacers)
                    }
                }
        }

        /**
         * Keeps a reference to the join() subscription made in finishDataInit()
         */
        @Suppress("UnusedPrivateMember") // it's used only to keep the reference alive
        private var subscription: Subscription? = null

    }

    /**
     * Matches the part's class name against qualified class names and asks the provider for that
     * delegate; an unknown name gives null, which createDelegate reports.
     */
    private fun getDelegate(delegate: Part.Delegate, wrapper: Wrapper): ArticleDelegate<*, *>? {
        return when (delegate.className) {
            ArticleHeadDepartmentDelegate::class.qualifiedName -> {
                provider.articleHeadDepartment(wrapper)
            }
            ArticleHeadTitleDelegate::class.qualifiedName -> {
                provider.articleHeadTitle(wrapper)
            }
            ArticleHeadLiveNotificationDelegate::class.qualifiedName -> {
                provider.articleHeadLiveNotification(wrapper)
            }
            ArticleHeadSubHeaderDelegate::class.qualifiedName -> {
                provider.articleHeadSubHeader(wrapper)
            }
            ArticlePremiumSubscribersNoteDelegate::class.qualifiedName -> {
                provider.articlePremiumSubscribersNote(wrapper)
            }
            ArticleHeadEditorsDelegate::class.qualifiedName -> {
                provider.articleHeadEditors(wrapper)
            }
            ArticleHeadDateDelegate::class.qualifiedName -> {
                provider.articleHeadDate(wrapper)
            }
            ArticleHeadMediaDelegate::class.qualifiedName -> {
                provider.articleHeadMainMedia(wrapper)
            }
            ArticleHeadPaywallMediaDelegate::class.qualifiedName -> {
                provider.articleHeadMainPaywallImage(wrapper)
            }
            ArticleHeadMediaXlDelegate::class.qualifiedName -> {
                provider.articleHeadMainMediaXl(wrapper)
            }
            ArticleHeadPaywallMediaXlDelegate::class.qualifiedName -> {
                provider.articleHeadMainPaywallImageXl(wrapper)
            }
            ArticleHeadMediaXxlDelegate::class.qualifiedName -> {
                provider.articleHeadMainMediaXxl(wrapper)
            }
            ArticleHeadPaywallMediaXxlDelegate::class.qualifiedName -> {
                provider.articleHeadMainPaywallImageXxl(wrapper)
            }
            AdvertTopLineDelegate::class.qualifiedName -> {
                provider.advertTopLine(wrapper)
            }
            AdvertBottomLineDelegate::class.qualifiedName -> {
                provider.advertBottomLine(wrapper)
            }
            ArticleCommentsDelegate::class.qualifiedName -> {
                provider.articleComments(wrapper)
            }
            ArticleDividerDelegate::class.qualifiedName -> {
                provider.articleDivider(wrapper)
            }
            ArticlePictureBylineDelegate::class.qualifiedName -> {
                provider.articlePictureByline(wrapper)
            }
            ArticlePictureCaptionDelegate::class.qualifiedName -> {
                provider.articlePictureCaption(wrapper)
            }
            ArticleDividerThickDelegate::class.qualifiedName -> {
                provider.articleDividerThick(wrapper)
            }
            PaywallIndicatorDelegate::class.qualifiedName -> {
                provider.paywallIndicator(wrapper)

            }
            ArticleWideSpacerDelegate::class.qualifiedName -> {
                provider.articleWideSpacer(wrapper)

            }
            ArticleRecipeHeaderDelegate::class.qualifiedName -> {
                provider.articleRecipeHeader(wrapper)
            }
            else -> {
                null
            }
        }
    }

    /**
     * Puts the spacer before the delegate, so the spacer row sits above its part and moves the
     * margin chain on to this part.
     */
    private fun <T : Visibility> DelegateAdder.createDelegateAdd(
        delegate: Part.Delegate,
        wrapper: Wrapper,
        articleDelegate: ArticleDelegate<T, *>,
        data: T,
    ) {
        addDynamicSpacer(delegate, data, wrapper)
        addDelegate(data, articleDelegate, delegate)
    }

    /**
     * Builds the data each delegate kind needs and adds the delegate with its spacer; a delegate
     * kind not listed here adds nothing.
     */
    private fun createDelegate(
        article: Article,
        delegateAdder: DelegateAdder,
        part: Part.Delegate,
        articleReloadTrigger: ArticleReloadTrigger,
        wrapper: Wrapper
    ) {
        // When checks go in order, so a delegate matching more than one type uses the first branch
        // it matches.
        getDelegate(part, wrapper)?.let { articleDelegate ->
            when (articleDelegate) {
                is ArticleDefaultDelegate -> {
                    // A part without an id passes 0 as the id.
                    delegateAdder.createDelegateAdd(
                        part,
                        wrapper,
                        articleDelegate,
                        articleDelegate.data(article, part.idRes ?: 0)
                    )
                }
                is ArticleWideSpacerDelegate -> {
                    // Passes the part's visibility rules so this spacer's data can depend on the
                    // visibility of other parts by id.
                    delegateAdder.createDelegateAdd(
                        part,
                        wrapper,
                        articleDelegate,
                        articleDelegate.data(part.allMustBeVisible, part.anyMustBeVisible, part.idRes ?: 0)
                    )
                }
                is ArticleCommentsDelegate -> {
                    delegateAdder.createDelegateAdd(
                        part,
                        wrapper,
                        articleDelegate,
                        articleDelegate.data(article)
                    )
                }
                is AbstractArticleHeadMediaDelegateBase -> {
                    delegateAdder.createDelegateAdd(
                        part,
                        wrapper,
                        articleDelegate,
                        articleDelegate.data(article)
                    )
                }
                is PaywallIndicatorDelegate -> {
                    // Also gets the reload trigger, which it takes along with the article.
                    delegateAdder.createDelegateAdd(
                        part,
                        wrapper,
                        articleDelegate,
                        articleDelegate.data(article, articleReloadTrigger)
                    )
                }
                is ArticleDividerDelegate -> {
                    delegateAdder.createDelegateAdd(
                        part,
                        wrapper,
                        articleDelegate,
                        articleDelegate.data(article)
                    )
                }
                else -> {
                    // The delegate exists but has no data branch here, so throwIfDebug is called
                    // and no row is added.
                    throwIfDebug("No data for $articleDelegate")
                }
            }
        } ?: run {
            // No delegate matched the class name; throwIfDebug is called and the part adds no row
            // and no spacer.
            throwIfDebug("No delegate with class name ${part.className}")
        }
    }

    /**
     * Chooses a segment by the part's id resource and adds it with a spacer; ids with no branch
     * here give no segment.
     */
    private fun createSegment(
        adProvider: AdProvider,
        article: Article,
        articleOrigin: RemoteConfig.Ads.ArticleOrigin,
        delegateAdder: DelegateAdder,
        fileChooserListener: EmbedWebView.FileChooserListener,
        bodyCounter: AtomicInteger,
        activeObservable: Observable<Boolean>,
        middleAdCounter: AtomicInteger,
        pageId: String?,
        part: Part.Segment,
        articleReloadTrigger: ArticleReloadTrigger,
        remoteConfig: RemoteConfig,
        wrapper: Wrapper
    ) {
        val segment: Segment<*>? = when (part.idRes) {
            R.id.article_segment_ad_middle -> {
                // incrementAndGet happens only when this branch runs, so the first middle ad in
                // the layout gets 1 and the second gets 2.
                ArticleAdSegmentHelper.createMiddle(
                    adProvider,
                    middleAdCounter.incrementAndGet(),
                    article,
                    remoteConfig,
                    activeObservable,
                    segmentProvider,
                    article.themeRes
                )
            }
            R.id.article_segment_ad_bottom -> {
                ArticleAdSegmentHelper.createBottom(
                    adProvider,
                    article,
                    activeObservable,
                    remoteConfig,
                    segmentProvider,
                    article.themeRes
                )
            }
            R.id.article_segment_body -> {
                articleSegmentProvider.body(
                    adProvider,
                    article,
                    articleOrigin,
                    fileChooserListener,
                    bodyCounter,
                    activeObservable,
                    articleReloadTrigger,
                    wrapper
                )
            }
            R.id.article_segment_tags -> {
                articleSegmentProvider.tags(article, wrapper)
            }
            R.id.article_segment_links -> {
                articleSegmentProvider.links(article, pageId, wrapper)
            }
            R.id.article_segment_top_lane_items -> {
                // The feed and second argument are wrapped in immutable observables, so the lane
                // shows the article's items as they are at build time and never updates.
                segmentProvider.createNewsSegment(
                    immutableObservable(Feed.ofItems(article.topLaneItems)),
                    immutableObservable(null),
                    ArticleSource.Builder.OTHER(pageId),
                    R.dimen.article_view_body_width
                ) { }
            }
            R.id.article_segment_bottom_lane_items -> {
                segmentProvider.createNewsSegment(
                    immutableObservable(Feed.ofItems(article.bottomLaneItems)),
                    immutableObservable(null),
                    ArticleSource.Builder.OTHER(pageId),
                    R.dimen.article_view_body_width
                ) { }
            }
            else -> {
                // Unknown segment ids are skipped with no report, unlike unknown delegates.
                null
            }
        }

        // A null segment adds nothing, and the margin chain stays as the previous part left it.
        segment?.let {
            delegateAdder.addDynamicSpacer(part, it.visibility, wrapper)
            delegateAdder.addSegment(part, it)
        }
    }
}
