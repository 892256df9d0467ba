/*
 * Turns a paged database feed into the rows of one list segment and loads further pages as they
 * are needed. Loaded pages are kept in feedsObservable. The observable property joins those pages
 * into one teaser list, reads the paging state from the last page, and applies maxSizeObservable
 * to pick the visible teasers and the footer state. When all teasers fit under the max size and
 * the last page has a next value, a load of that page is launched and appended to feeds, which
 * re-runs the whole chain. The update function then calls the abstract add methods for the header,
 * dividers, items and footer, in that order.
 */
package fi.hs.android.news.segment

import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.ListBase
import fi.hs.android.common.api.model.Teaser
import fi.hs.android.database.Database
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.Visibility

import info.ljungqvist.yaol.mutableObservable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class ListSegment(
    db: Database,
    list: ListBase
) : Segment<ListSegment.Data?>() {
    data class Data(
        val teasers: List<Teaser>,
        val footerState: FooterState
    )

    enum class FooterState {
        NONE, MORE_AVAILABLE, LOADING
    }

    sealed class LastState {
        object Loading : LastState()
        object Done : LastState()
        data class HasNext(val next: Int) : LastState()
    }

    val maxSizeObservable = mutableObservable(list.count)
    /**
     * Starts with only the first page. Each later page is appended as its own observable, so
     * earlier pages keep their results.
     */
    private val feedsObservable = mutableObservable(listOf(db.getFeed(list.url, 0, 50)))
    var feeds by feedsObservable

    /**
     * Taken from a shared counter, which is then incremented, so each instance gets its own key
     * for its header and footer rows.
     */
    private val id = idCounter++

    abstract fun SegmentTransaction.addHeaderDelegate(key: Int)
    abstract fun SegmentTransaction.addListItemDividerDelegate(key: Int)
    abstract fun SegmentTransaction.addListItemDelegate(
        position: Int,
        teasers: List<Teaser>,
        teaser: Teaser
    )
    abstract fun SegmentTransaction.addFooterDelegate(key: Int, state: FooterState)

    final override val observable = feedsObservable
        .flatMap { observables ->
            // Combines the loaded feed pages into one list, a missing page being null
            observables
                .map { feedObservable ->
                    feedObservable.map { result -> listOf(if (result is DbResult.Success) result.value else null) }
                }
                .reduce { joined, next -> joined.join(next) { first, second -> first + second } }
                .map { feeds ->
                    val teasers = feeds
                        .flatMap { feed -> feed?.items.orEmpty() }
                        .filterIsInstance<Teaser>()
                        .takeIf(List<Teaser>::isNotEmpty)

                    // Paging state comes only from the last page. A Success with a next value
                    // gives HasNext, NotReady gives Loading, and any other failure ends paging as
                    // Done.
                    val lastState = when (val lastFeedResult = observables.last().value) {
                        is DbResult.Success -> {
                            lastFeedResult.value.next
                                ?.toInt()
                                ?.let(LastState::HasNext)
                                ?: LastState.Done
                        }
                        is DbResult.Failure.NotReady -> LastState.Loading
                        else -> LastState.Done
                    }

                    teasers to lastState
                }
        }
        .join(maxSizeObservable) { (teasers, lastState), maxSize ->
            when {
                // No teasers at all, including when every page failed, yields null Data. That
                // hides the segment through visibility and makes update add nothing.
                teasers == null -> null

                // With a max size of 10 and 14 loaded teasers, the first 10 are shown with a
                // MORE_AVAILABLE footer, and no further page is requested.
                teasers.size > maxSize -> Data(teasers.take(maxSize), FooterState.MORE_AVAILABLE)

                else -> when (lastState) {
                    LastState.Done -> Data(teasers, FooterState.NONE)
                    LastState.Loading -> Data(teasers, FooterState.LOADING)
                    is LastState.HasNext ->
                        // Loads the next page of the feed
                        GlobalScope.launch { feeds = feeds + db.getFeed(list.url, lastState.next, 50) }
                            .let { Data(teasers, FooterState.LOADING) }
                }
            }
        }

    override val visibility = Visibility.create(observable.map { data -> data != null })

    override val update: SegmentTransaction.(item: Data?) -> Unit = { data ->
        data?.let {
            addHeaderDelegate(id)
            data.teasers.forEachIndexed { position, teaser ->
                addListItemDividerDelegate(position)
                addListItemDelegate(position, data.teasers, teaser)
            }
            addFooterDelegate(id, data.footerState)
        }
    }
}
