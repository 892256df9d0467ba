/*
 * Builds the three segments of an article page. The instance holds what is shared: the row
 * delegate provider, the body parser and the remote config. Each method adds the per-page values
 * its caller passes, such as the article and wrapper, and forwards everything to a create
 * function. The class keeps no other state between calls.
 */
package fi.hs.android.article.koin

import fi.hs.android.article.ArticleReloadTrigger
import fi.hs.android.article.Wrapper
import fi.hs.android.article.segments.ArticleBodyContentParser
import fi.hs.android.article.segments.createArticleBodySegment
import fi.hs.android.article.segments.createArticleLinksSegment
import fi.hs.android.article.segments.createArticleTagsSegment
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import java.util.concurrent.atomic.AtomicInteger

/**
 * The segments of an article layout: its body, its tags and its related links.
 */
class ArticleSegmentProvider(
    private val provider: ArticleDelegateProvider,
    private val articleBodyContentParser: ArticleBodyContentParser,
    private val remoteConfig: Observable<RemoteConfig>,
) {

    /**
     * The remote config goes on as the observable rather than a snapshot, so the body segment
     * reads whichever value is current each time it updates, not the value at creation.
     */
    fun body(
        adProvider: AdProvider,
        article: Article,
        articleOrigin: RemoteConfig.Ads.ArticleOrigin,
        fileChooserListener: EmbedWebView.FileChooserListener,
        idCounter: AtomicInteger,
        isActive: Observable<Boolean>,
        reloadTrigger: ArticleReloadTrigger,
        wrapper: Wrapper,
    ): Segment<*> = createArticleBodySegment(
        adProvider = adProvider,
        article = article,
        articleBodyContentParser = articleBodyContentParser,
        articleOrigin = articleOrigin,
        fileChooserListener = fileChooserListener,
        idCounter = idCounter,
        isActive = isActive,
        reloadTrigger = reloadTrigger,
        remoteConfig = remoteConfig,
        wrapper = wrapper,
    )

    /**
     * Tags get only the delegate provider, the article and the wrapper; the parser and remote
     * config play no part.
     */
    fun tags(article: Article, wrapper: Wrapper): Segment<*> = createArticleTagsSegment(provider, article, wrapper)

    /**
     * pageId may be null and is passed through unchanged to the links segment.
     */
    fun links(article: Article, pageId: String?, wrapper: Wrapper): Segment<*> =
        createArticleLinksSegment(provider, article, pageId, wrapper)
}
