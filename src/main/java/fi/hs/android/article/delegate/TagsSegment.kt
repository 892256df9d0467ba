/*
 * Turns a fixed list of tags into chip rows. update maps each tag to a TagItemData carrying the
 * user's follow state for that tag id as an observable, so a chip can reflect later changes. All
 * rows use the one binding delegate held in the companion.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.databinding.ArticleTagsItemBinding
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.immutableObservable

/**
 * The article's tags as chips; each shows whether the user follows the tag.
 */
class TagsSegment(
    tags: List<Tag>,
    private val componentProvider: ComponentProvider,
    private val userTagsService: UserTagsService,
) : Segment<List<Tag>>() {

    /**
     * The observable is immutable, so the list given at construction is the segment's only data;
     * different tags need a new segment.
     */
    override val observable: Observable<List<Tag>> = immutableObservable(tags)

    override val update: SegmentTransaction.(List<Tag>) -> Unit = { items ->
        addAll(delegate, items.map { tag ->
            TagItemData(tag, userTagsService.isSetObservable(tag.id).primitive(), componentProvider, userTagsService)
        })
    }

    private companion object {
        /**
         * Created once, in the companion, and reused by every TagsSegment instance.
         */
        val delegate = BindingDelegate.create(ArticleTagsItemBinding::inflate, TagItemBinder)
    }
}
