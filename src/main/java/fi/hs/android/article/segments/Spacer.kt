/*
 * Adds at most one spacer row to a segment transaction while the article body is built. The space
 * resource comes from the constructor or, when that is null, from getSpacing with the neighbouring
 * part and this spacer. When both give null, nothing is added. The delegate from
 * articleResourceSpacer is added together with data built from the article and id.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.Wrapper
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable

class Spacer(val wrapper: Wrapper, val spaceRes: Int?, val id: Int): RealBodyPart() {
    /**
     * Counts as a single paragraph.
     */
    override val paragraphCount: Int = 1

    override fun add(
            provider: ArticleDelegateProvider,
            segmentProvider: SegmentProvider,
            transaction: Segment.SegmentTransaction,
            fileChooserListener: EmbedWebView.FileChooserListener,
            article: Article,
            isActive: Observable<Boolean>,
            part: BodyPart?
    ) {
        // Falls back to the spacing derived from the neighbouring part when no explicit space is given
        (spaceRes ?: getSpacing(part, this))?.let { spacerRes ->
            provider.articleResourceSpacer(wrapper, spacerRes).let { spacerDelegate ->
                transaction.add(spacerDelegate.delegate, spacerDelegate.data(article, id))
            }
        }
    }
}
