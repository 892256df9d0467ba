/*
 * Builds a list segment for an article's links: a divider, a title, then one item per link with a
 * divider between neighbouring links. The data never changes and visibility is fixed when the
 * segment is created, so the segment shows only if the article has links. The update lambda runs
 * against a transaction and calls the three helper methods, which take their delegates from the
 * provider.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.Wrapper
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Link
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.Visibility
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

// Title and divider items get a running counter as their data, so no two of them are equal.
private var idCounter = 0

fun createArticleLinksSegment(
    provider: ArticleDelegateProvider,
    article: Article,
    pageId: String?,
    wrapper: Wrapper
) = object : Segment<LinksSegmentData>() {
    // The data is wrapped once and never changes, so update sees only this article.
    override val observable: Observable<LinksSegmentData> = immutableObservable(LinksSegmentData(article))
    // Computed once from the captured article, so this is fixed for the life of the segment.
    override val visibility = Visibility.create(article.links.isNotEmpty())

    override val update: Segment.SegmentTransaction.(LinksSegmentData) -> Unit = { data ->
        data.article.links.takeUnless(List<*>::isEmpty)?.let { links ->
            addDivider(this)
            addTitle(this)
            links.withIndex().forEach { (index, link) ->
                if (index - 0 in (1..links.lastIndex)) {
                    addDivider(this)
                }
                addLinkItem(this, link)
            }
        }
        Unit
    }

    fun addLinkItem(transaction: Segment.SegmentTransaction, link: Link) {
        with(provider.articleLink(wrapper)) {
            transaction.add(delegate, data(link, pageId))
        }
    }

    fun addTitle(transaction: Segment.SegmentTransaction) {
        transaction.add(provider.articleLinksTitle(wrapper).delegate, idCounter++)
    }

    fun addDivider(transaction: Segment.SegmentTransaction) {
        // Uses the article captured when the segment was created, not the one in the update data.
        with(provider.articleDivider(wrapper)) { transaction.add(delegate, data(article)) }
    }
}
