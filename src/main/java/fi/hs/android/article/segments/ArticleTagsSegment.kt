/*
 * Builds a segment showing a title and then a single container item that holds all of an article's
 * tags. The main tag, if there is one, comes first. The data is fixed, and visibility is decided
 * once when the segment is created.
 */
package fi.hs.android.article.segments

import fi.hs.android.article.Wrapper
import fi.hs.android.article.koin.ArticleDelegateProvider
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.Visibility
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable

// The title item gets a running counter in its data, so no two titles are equal.
private var idCounter = 0

fun createArticleTagsSegment(
    provider: ArticleDelegateProvider,
    article: Article,
    wrapper: Wrapper,
) = object : Segment<TagsSegmentData>() {
    override val observable: Observable<TagsSegmentData> = immutableObservable(TagsSegmentData(article))
    // Visible if the article has a main tag or at least one other tag. This matches the non-empty
    // check in update.
    override val visibility = Visibility.create(article.mainTag != null || article.tags.isNotEmpty())

    override val update: Segment.SegmentTransaction.(TagsSegmentData) -> Unit = { data ->
        val items = listOfNotNull(data.article.mainTag) + data.article.tags
        if (items.isNotEmpty()) {
            addTitle(this)
            // The whole tag list becomes one item, not one item per tag.
            addTagItem(this, items)
        }
        Unit
    }

    fun addTitle(transaction: Segment.SegmentTransaction) {
        with(provider.articleTagsTitle(wrapper)) {
            // Title data pairs the captured article with the next counter value.
            transaction.add(delegate, data(article, idCounter++))
        }
    }

    fun addTagItem(transaction: Segment.SegmentTransaction, tags: List<Tag>) {
        with(provider.articleTagsContainer(wrapper)) {
            transaction.add(delegate, data(tags))
        }
    }
}
