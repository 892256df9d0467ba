/*
 * Base for body parts that render as one item through a fixed delegate. Subclasses build that
 * item's data with data(). add then places an optional spacer before the item.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable

sealed class DelegateBodyPart<T>(
    delegate: ArticleDelegate<in T, *>,
    private val wrapper: Wrapper,
) : RealBodyPart() {
    /**
     * Builds the item data for this part; called once per add.
     */
    abstract fun data(fileChooserListener: EmbedWebView.FileChooserListener, article: Article): T

    /**
     * Narrows the contravariant delegate so that values of type T can be passed to it.
     */
    @Suppress("UNCHECKED_CAST")
    private val delegate: ArticleDelegate<T, *> = delegate as ArticleDelegate<T, *>

    override fun add(
        provider: ArticleDelegateProvider,
        segmentProvider: SegmentProvider,
        transaction: Segment.SegmentTransaction,
        fileChooserListener: EmbedWebView.FileChooserListener,
        article: Article,
        isActive: Observable<Boolean>,
        part: BodyPart?,
    ) {
        // If data returns null, neither the spacer nor the item is added.
        data(fileChooserListener, article)?.let { item ->
            part.getSpacing(this)?.let { spacing ->
                with(provider) {
                    // The spacer's data here is built from the spacing value itself.
                    with(articleResourceSpacer(wrapper, spacing)) { transaction.add(delegate, data(article, spacing)) }
                }
            }
            // The item is added after the spacer, so the spacer appears above it.
            transaction.add(delegate.delegate, item)
        }
    }
}
