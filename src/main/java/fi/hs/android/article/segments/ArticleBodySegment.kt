/*
 * Builds a segment for the article body whose data is one fixed BodySegmentData and whose update
 * hands the transaction to the parser's addDelegates. The remote config is read through value only
 * when update runs, so each update uses the configuration current at that moment.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.ArticleReloadTrigger
import fi.hs.android.article.Wrapper
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.AdProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

import java.util.concurrent.atomic.AtomicInteger

internal fun createArticleBodySegment(
    adProvider: AdProvider,
    article: Article,
    articleBodyContentParser: ArticleBodyContentParser,
    articleOrigin: RemoteConfig.Ads.ArticleOrigin,
    fileChooserListener: EmbedWebView.FileChooserListener,
    idCounter: AtomicInteger,
    isActive: Observable<Boolean>,
    reloadTrigger: ArticleReloadTrigger,
    remoteConfig: Observable<RemoteConfig>,
    wrapper: Wrapper,
) = object : Segment<BodySegmentData>() {
    // Immutable, so the segment data never changes after creation.
    override val observable = immutableObservable(BodySegmentData(article))

    // The transaction is the lambda's receiver, so this is passed as segmentTransaction and
    // receives every body part the parser adds.
    override val update: Segment.SegmentTransaction.(BodySegmentData) -> Unit = {
        articleBodyContentParser.addDelegates(
            adProvider = adProvider,
            fileChooserListener = fileChooserListener,
            remoteConfig = remoteConfig.value,
            article = article,
            isActive = isActive,
            articleOrigin = articleOrigin,
            reloadTrigger = reloadTrigger,
            segmentTransaction = this,
            wrapper = wrapper,
            idCounter = idCounter,
        )
    }
}
