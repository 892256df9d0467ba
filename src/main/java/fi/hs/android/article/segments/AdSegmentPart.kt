/*
 * Adds an in-article ad to a segment transaction, optionally preceded by a spacer row. The spacer
 * is added only when getSpacing returns a value for the previous part and this part. The ad is
 * added only when ArticleAdSegmentHelper builds a segment for the configuration.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.ArticleAdSegmentHelper
import fi.hs.android.article.Wrapper
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.getThemeRes
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import java.util.concurrent.atomic.AtomicInteger

class AdSegmentPart
    /**
     * The idCounter is shared, so each spacer it creates takes the next free id.
     */
    constructor(private val adProvider: AdProvider, private val adConfig: RemoteConfig.Ads.AdConfig, val idCounter: AtomicInteger, private val wrapper: Wrapper) : RealBodyPart() {

    override fun add(
        provider: ArticleDelegateProvider,
        segmentProvider: SegmentProvider,
        transaction: Segment.SegmentTransaction,
        fileChooserListener: EmbedWebView.FileChooserListener,
        article: Article,
        isActive: Observable<Boolean>,
        part: BodyPart?
    ) {
        getSpacing(part, this)?.let { spacing ->
            provider.articleResourceSpacer(wrapper, spacing).let {
                // getAndIncrement hands this spacer the current id and advances the counter, so
                // later rows never reuse it.
                transaction.add(it.delegate, it.data(article, idCounter.getAndIncrement()))
            }
        }

        // A null result, meaning no ad for this configuration, adds nothing. The article's theme
        // resource is passed as the position.
        ArticleAdSegmentHelper.createInArticle(adConfig, adProvider, article, isActive, segmentProvider, position = article.getThemeRes())?.let {
            transaction.addSegment(it)
        }

    }
}
