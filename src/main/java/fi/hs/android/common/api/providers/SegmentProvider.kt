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
 * adding that segment.
 */
interface SegmentProvider {
    /**
     * Both the observable and the list it carries may be null. Handle each case separately.
     */
    fun createStockTickerSegment(title: String, instruments: Observable<out List<StockInstrument>?>?): Segment<*>
    fun createDefaultNewsSegment(feedPage: Observable<out RemoteConfig.Page.FeedPage?>?, sourceBuilder: ArticleSource.Builder?, count: Int, onTag: (String) -> Unit): Segment<*>
    fun createStickyCardsSegment(): Segment<*>
    /**
     * These three factories return non-null segments, so their results can be added without a null
     * check.
     */
    fun createAudioPlaylistSegment(): Segment<*>
    fun createAudioSectionsSegment(expanded: Boolean): Segment<*>
    fun createAudioQueueSegment(items: Observable<out List<PlaylistItem>?>?): Segment<*>

    /**
     * Same parameters as createInArticleAdSegment. Every argument is nullable, including the
     * observable and the index.
     */
    fun createArticleAdSegment(
        adConfig: RemoteConfig.Ads.AdConfig?,
        position: Int?,
        adProvider: AdProvider?,
        article: Article?,
        visible: Observable<Boolean>?,
        index: Int?
    ): Segment<*>?

    fun createNewsFeedAdSegment(ad: Ad?, adMetadata: AdMetadata?, adProvider: AdProvider?, index: Int?): Segment<*>?
    fun createTeaserListSegment(teaserList: TeaserList, page: RemoteConfig.Page, sourceBuilder: ArticleSource.Builder, count: Int, onTag: (String) -> Unit): Segment<*>?
    fun createTagFeedSegment(feed: Observable<out Feed?>?, page: Observable<out RemoteConfig.Page?>?, sourceBuilder: ArticleSource.Builder, count: Int, onTag: (String) -> Unit): Segment<*>
    /**
     * Mirrors createArticleAdSegment's signature, so both factories can be called with one
     * argument set.
     */
    fun createInArticleAdSegment(
        adConfig: RemoteConfig.Ads.AdConfig?,
        position: Int?,
        adProvider: AdProvider?,
        article: Article?,
        visible: Observable<Boolean>?,
        index: Int?
    ): Segment<*>?

    fun createPersonalThemesSegment(id: String, title: String): Segment<*>
    fun createSuggestedThemesSegment(id: String, title: String): Segment<*>
    fun createPersonalInterestsIntroCardSegment(): Segment<*>
    /**
     * Takes no inputs, so any state it shows must come from the implementation.
     */
    fun createPersonalInterestsSelectionSegment(): Segment<*>
    /**
     * Unlike createTimestampListNewsSegment, the page and sourceBuilder parameters here are
     * non-null.
     */
    fun createNumberedListNewsSegment(teaserList: TeaserList, page: RemoteConfig.Page, sourceBuilder: ArticleSource.Builder, count: Int, onTag: (String) -> Unit): Segment<*>?
    fun createGenericListNewsSegment(teaserList: TeaserList, page: RemoteConfig.Page, sourceBuilder: ArticleSource.Builder, count: Int, onTag: (String) -> Unit): Segment<*>?
    fun createTickersSegment(feed: Feed?, tickers: Tickers?, sourceBuilder: ArticleSource.Builder, onTag: (String) -> Unit): Segment<*>
    fun createNewsSegment(feed: Observable<out Feed?>?, page: Observable<out RemoteConfig.Page?>?, sourceBuilder: ArticleSource.Builder, count: Int, onTag: (String) -> Unit): Segment<*>
    fun createSearchSegment(page: Observable<out RemoteConfig.Page?>?, sourceBuilder: ArticleSource.Builder, count: Int, query: Observable<String>, onTag: (String) -> Unit): Segment<*>
    fun createTimestampListNewsSegment(teaserList: TeaserList, page: RemoteConfig.Page?, sourceBuilder: ArticleSource.Builder?, count: Int, onTag: (String) -> Unit): Segment<*>?
    fun createGenericPictuesListNewsSegment(teaserList: TeaserList, page: RemoteConfig.Page, sourceBuilder: ArticleSource.Builder, count: Int, onTag: (String) -> Unit): Segment<*>?
    fun createLocalNewsSegment(page: RemoteConfig.Page, sourceBuilder: ArticleSource.Builder, count: Int, localNewsBox: LocalNewsBox?, onTag: (String) -> Unit): Segment<*>
}
