/*
 * Renders a bulleted or numbered list as one list item per paragraph. Unordered and Ordered differ
 * only in the pair of delegates they take from the provider. One delegate of the pair is used for
 * normal articles and the other for the advert layout. No spacer is added.
 */
package fi.hs.android.article.segments

import android.content.Context
import com.fenravo.android.function.Reader
import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.ArticleBodyListDelegate
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.ui.EmbedWebView
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable

sealed class ParagraphList(
    paragraphs: List<Reader<Context, CharSequence>>,
    delegate: ArticleDelegate<in ArticleBodyListDelegate.Data, *>,
    advertDelegate: ArticleDelegate<in ArticleBodyListDelegate.Data, *>,
) : RealBodyPart() {
    /**
     * Counts as one paragraph whatever the number of list entries.
     */
    override val paragraphCount: Int = 1
    private val paragraphs: List<Reader<Context, CharSequence>> = paragraphs

    /**
     * Narrowed so that ArticleBodyListDelegate.Data items can be passed in; the same applies to
     * advertDelegate below.
     */
    @Suppress("UNCHECKED_CAST")
    private val delegate = delegate as ArticleDelegate<ArticleBodyListDelegate.Data, *>

    @Suppress("UNCHECKED_CAST")
    private val advertDelegate = advertDelegate as ArticleDelegate<ArticleBodyListDelegate.Data, *>

    /**
     * Bulleted list, using the unordered delegates.
     */
    class Unordered(
        provider: ArticleDelegateProvider,
        paragraphs: List<Reader<Context, CharSequence>>,
        wrapper: Wrapper,
    ) : ParagraphList(
        paragraphs,
        provider.articleBodyListUnordered(wrapper),
        provider.articleBodyListUnorderedAdvert(wrapper)
    )

    /**
     * Numbered list, using the ordered delegates.
     */
    class Ordered(
        provider: ArticleDelegateProvider,
        paragraphs: List<Reader<Context, CharSequence>>,
        wrapper: Wrapper,
    ) : ParagraphList(
        paragraphs,
        provider.articleBodyListOrdered(wrapper),
        provider.articleBodyListOrderedAdvert(wrapper)
    )

    override fun add(
        provider: ArticleDelegateProvider,
        segmentProvider: SegmentProvider,
        transaction: Segment.SegmentTransaction,
        fileChooserListener: EmbedWebView.FileChooserListener,
        article: Article,
        isActive: Observable<Boolean>,
        part: BodyPart?,
    ) {
        // The advert layout picks the advert delegate; every other layout uses the normal one.
        val delegateToUse = when (article.layoutModel) {
            Article.LayoutModel.ARTICLE_LAYOUT_ADVERT -> advertDelegate
            else -> delegate
        }
        // Positions start at 1. Three paragraphs give Data(1, …), Data(2, …) and Data(3, …), added
        // in that order. An empty list adds nothing.
        paragraphs.mapIndexed { index: Int, paragraph: Reader<Context, CharSequence> ->
            ArticleBodyListDelegate.Data(index + 1, paragraph)
        }.forEach { item ->
            transaction.add(delegateToUse.delegate, item)
        }
    }
}
