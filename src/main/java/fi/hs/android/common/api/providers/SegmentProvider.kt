/*
 * Declares factories that build recycler view Segment objects for feeds, teaser lists, audio, ads,
 * themes and search. Many take Observable inputs, so a segment can follow later values instead of
 * a fixed snapshot. The feed and list factories share an ArticleSource.Builder, a position and an
 * onTeaserClicked callback that receives the tapped article URL. The ad factories return nullable
 * segments, which callers must handle as the interface doc describes.
 */
package fi.hs.android.common.api.providers

import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.audio.PlaylistItem
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Ad
import fi.hs.android.common.api.model.AdMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.LocalNewsBox
import fi.hs.android.common.api.model.StockInstrument
import fi.hs.android.common.api.model.TeaserList
import fi.hs.android.common.api.model.Tickers
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable

/**
 * Where a factory returns Segment<*>?, an implementation may return null. Callers must then skip
 * adding that segment. The signatures are those of the implementation (SegmentProviderModule).
 */
interface SegmentProvider {
    /**
     * Ticker values come from the stockTickers Observable, which may emit new lists over time.
     */
    fun createStockTickerSegment(stockDataUrl: String, stockTickers: Observable<out List<StockInstrument>>): Segment<*>
    /**
     * The page Observable may emit null, so the segment must cope with a missing FeedPage.
     */
    fun createDefaultNewsSegment(page: Observable<out RemoteConfig.Page.FeedPage?>, articleSource: ArticleSource.Builder, position: Int, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    fun createStickyCardsSegment(): Segment<*>
    fun createAudioPlaylistSegment(): Segment<*>
    fun createAudioSectionsSegment(isExpanded: Boolean): Segment<*>
    /**
     * The queue content follows itemListObservable rather than a list fixed at creation.
     */
    fun createAudioQueueSegment(itemListObservable: Observable<out List<PlaylistItem>>): Segment<*>

    /**
     * Same parameters as createInArticleAdSegment.
     */
    fun createArticleAdSegment(
        adConfig: RemoteConfig.Ads.AdConfig,
        replaceAtAdPosition: Int?,
        adProvider: AdProvider,
        article: Article,
        isActive: Observable<Boolean>,
        showAdFrequency: Int?
    ): Segment<*>?

    fun createNewsFeedAdSegment(ad: Ad, metadata: AdMetadata?, adProvider: AdProvider, interstitialFrequency: Int?): Segment<*>?
    fun createTeaserListSegment(teaserList: TeaserList, page: RemoteConfig.Page?, articleSource: ArticleSource.Builder, position: Int, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    /**
     * Both entry and page are Observables of nullable values, so the feed and its page config can
     * be absent or change later.
     */
    fun createTagFeedSegment(entry: Observable<out Feed?>, page: Observable<out RemoteConfig.Page?>, articleSource: ArticleSource.Builder, position: Int, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>

    /**
     * replaceAtAdPosition and showAdFrequency may be null, and isActive is an Observable<Boolean>
     * that the segment can follow over time.
     */
    fun createInArticleAdSegment(
        adConfig: RemoteConfig.Ads.AdConfig,
        replaceAtAdPosition: Int?,
        adProvider: AdProvider,
        article: Article,
        isActive: Observable<Boolean>,
        showAdFrequency: Int?
    ): Segment<*>?

    fun createPersonalThemesSegment(title: String, personalTagsUrl: String): Segment<*>
    /**
     * Takes the same title and personalTagsUrl pair as createPersonalThemesSegment.
     */
    fun createSuggestedThemesSegment(title: String, personalTagsUrl: String): Segment<*>
    fun createPersonalInterestsIntroCardSegment(): Segment<*>
    fun createPersonalInterestsSelectionSegment(): Segment<*>
    /**
     * Unlike createNewsSegment, this takes a fixed TeaserList and a nullable page snapshot rather
     * than Observables.
     */
    fun createNumberedListNewsSegment(teaserList: TeaserList, page: RemoteConfig.Page?, articleSource: ArticleSource.Builder, position: Int, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    fun createGenericListNewsSegment(teaserList: TeaserList, page: RemoteConfig.Page?, articleSource: ArticleSource.Builder, position: Int, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    /**
     * Has no position argument, and feed may be null while tickers is required.
     */
    fun createTickersSegment(feed: Feed?, tickers: Tickers, articleSource: ArticleSource.Builder, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    fun createNewsSegment(observable: Observable<out Feed?>, page: Observable<out RemoteConfig.Page?>, articleSource: ArticleSource.Builder, position: Int, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    /**
     * Besides the usual feed parameters, the results depend on searchQueryObservable, a stream of
     * non-null Strings.
     */
    fun createSearchSegment(page: Observable<out RemoteConfig.Page?>, articleSource: ArticleSource.Builder, position: Int, searchQueryObservable: Observable<String>, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    fun createTimestampListNewsSegment(teaserList: TeaserList, page: RemoteConfig.Page?, articleSource: ArticleSource.Builder, position: Int, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    fun createGenericPictuesListNewsSegment(teaserList: TeaserList, page: RemoteConfig.Page?, articleSource: ArticleSource.Builder, position: Int, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
    /**
     * Here localNewsBox comes after position and before the onTeaserClicked callback.
     */
    fun createLocalNewsSegment(page: RemoteConfig.Page?, articleSource: ArticleSource.Builder, position: Int, localNewsBox: LocalNewsBox, onTeaserClicked: (articleUrl: String) -> Unit): Segment<*>
}
