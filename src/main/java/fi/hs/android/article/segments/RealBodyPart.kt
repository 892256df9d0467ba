/*
 * Root of the body parts that add their own items to a segment transaction. Each subclass gives a
 * paragraph count and an add method. The part argument of add is passed to getSpacing to decide
 * whether a spacer comes first.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable

sealed class RealBodyPart : BodyPart() {
    // minimum of one paragraph for element to be valid
    open val paragraphCount: Int = 0

    /**
     * Adds this part's items to the transaction in display order.
     */
    abstract fun add(
        provider: ArticleDelegateProvider,
        segmentProvider: SegmentProvider,
        transaction: Segment.SegmentTransaction,
        fileChooserListener: EmbedWebView.FileChooserListener,
        article: Article,
        isActive: Observable<Boolean>,
        part: BodyPart?
    )
}
