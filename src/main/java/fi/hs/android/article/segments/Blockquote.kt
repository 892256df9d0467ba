/*
 * A body part that renders a block quote. It adds an optional spacer and then one citation item
 * for each entry in its body. Nothing is added when the body is empty.
 */
package fi.hs.android.article.segments

import android.content.Context
import android.text.Spanned
import com.fenravo.android.function.Reader
import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleBodyCitationDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable

class Blockquote(
    body: List<Reader<Context, CharSequence>>,
    val wrapper: Wrapper,
) : RealBodyPart() {
    val body: List<Reader<Context, CharSequence>> = body
    /**
     * Counts one paragraph per body entry, so an empty body gives 0.
     */
    override val paragraphCount: Int = body.size

    override fun add(
        provider: ArticleDelegateProvider,
        segmentProvider: SegmentProvider,
        transaction: Segment.SegmentTransaction,
        fileChooserListener: EmbedWebView.FileChooserListener,
        article: Article,
        isActive: Observable<Boolean>,
        part: BodyPart?,
    ) {
        // Skips both the spacer and the items when there are no entries.
        paragraphCount.takeIf { it > 0 }?.let {
            // A spacer is added only when getSpacing returns a value for the given part and this
            // one.
            part.getSpacing(this)?.let { spacing ->
                with(provider) {
                    with(articleResourceSpacer(wrapper, spacing)) {
                        // The spacer's data here is built from the body list.
                        transaction.add(delegate, data(article, body))
                    }
                }
            }
            // Each entry becomes its own citation item, in list order, after any spacer.
            body.forEach { blockQuoteItem ->
                transaction.add(
                    provider.articleBodyBlockquote(wrapper).delegate,
                    ArticleBodyCitationDelegate.Data(article, blockQuoteItem)
                )
            }
        }
    }
}
