package fi.hs.android.tag

import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.mutableObservable

/**
 * A list of tags, one TagDelegate row each. Tags checked in this list stay checked while the list
 * lives, before the user-tags service has caught up. reload() asks the database for the list
 * again.
 */
abstract class AbstractTagsSegment(
    componentProvider: ComponentProvider,
    userTagsService: UserTagsService,
) : Segment<List<Tag>>() {

    private val tagDelegate = TagDelegate(componentProvider, userTagsService)
    private val clickedTags: MutableObservable<Set<String>> = mutableObservable(emptySet())

    /** The tags to show. */
    abstract fun loadTags(): Observable<DbResult<List<Tag>>>

    private val results: Observable<DbResult<List<Tag>>> by lazy { loadTags() }

    override val observable: Observable<List<Tag>> by lazy {
        results.map { result -> (result as? DbResult.Success)?.value.orEmpty() }
    }

    val hasTags: Observable<Boolean> by lazy { observable.map { it.isNotEmpty() } }

    override val update: SegmentTransaction.(List<Tag>) -> Unit = { tags ->
        tags.forEach { tag -> add(tagDelegate, TagDelegate.Data(tag, clickedTags)) }
    }

    fun reload(force: Boolean) {
        results.value.reload(force)
    }
}
