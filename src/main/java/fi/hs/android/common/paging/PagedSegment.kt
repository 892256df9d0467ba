package fi.hs.android.common.paging

import com.fenravo.android.pass
import dev.drewhamilton.poko.Poko
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.reload
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.model.PagedContent
import fi.hs.android.common.fragments.Loadable
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.join
import info.ljungqvist.yaol.mutableObservable

/**
 * A '[Segment]' which loads data page-by-page.
 *
 * '[observable]' maps the pages so every time a new page is added or an
 * existing one is updated, '[observable]' will emit fresh [Data] object.
 *
 * That [Data] object then gets consumed in [update] which knows how to draw it.
 * It simply delegates the drawing to [addResults] which is implemented by child classes.
 * If [Data.showMore] is [ShowMore.Yes], it draws [loadMoreDelegate],
 * if it is [ShowMore.Loading], it draws [loadingDelegate].
 * Each loadMore delegate gets a new callback which when dispatched calls [onLoadMore].
 */
@SuppressWarnings("TooManyFunctions")
abstract class PagedSegment<T : PagedContent> : Segment<PagedSegment.Data<T>>(), Loadable {

    /**
     * Represents the response of a page of T
     *
     * @param T: is the type of the content of the page.
     * @param results: the loaded content data
     * @param showMore: indicates which kind of loader to show in bottom.
     * *Yes* contains the [from] and [count] params required by next page.
     * *No* means there is no remaining data to load.
     * *Loading* means next page data is not ready yet.
     */
    @Poko
    class Data<T>(
        val results: List<T>,
        val showMore: ShowMore
    )

    /**
     * Represents the different scenarios for showing the next page loader.
     *
     * @Yes if data is ready but there are remaining items.
     * @No if data is ready and there are no remaining items.
     * @Loading if data is not yet ready or could not be fetched from the network.
     */
    sealed class ShowMore {
        /**
         * A null count means the previous page gave no count, as for the first request.
         */
        @Poko
        class Yes(val from: Int, val count: Int?) : ShowMore()
        object No : ShowMore()
        object Loading : ShowMore()
    }

    @Poko
    class LoadMoreDelegateData(val onLoadMore: () -> Unit)

    /**
     * One observable per requested page, in request order; the last one decides the ShowMore
     * state.
     */
    val pagesObservable = mutableObservable<List<Observable<DbResult<T>>>>(emptyList())
    var pages: List<Observable<DbResult<T>>> by pagesObservable

    /**
     * Maps the loaded pages to a [Data] object which has all the loaded results
     * and the [ShowMore] state derived from the last page.
     */
    override val observable: Observable<Data<T>> =
        pagesObservable.flatMap { pages ->
            pages.join().map { value ->
                Data(
                    value.mapNotNull { toOption(it) },
                    when (val lastDbResult = value.lastOrNull()) {
                        // No page has been added yet, so the load-more item is drawn with from 0
                        // and no count, and its callback requests the first page. Failures other
                        // than NotReady and NetworkError end paging with no loader.
                        null -> ShowMore.Yes(from = 0, count = null)
                        is DbResult.Success ->
                            lastDbResult.value.next
                                ?.let { ShowMore.Yes(from = it.toInt(), count = lastDbResult.value.count) }
                                ?: ShowMore.No
                        is DbResult.Failure.NotReady,
                        is DbResult.Failure.NetworkError ->
                            ShowMore.Loading
                        else ->
                            ShowMore.No
                    }
                )
            }
        }

    /**
     * Results are added before the loader so the load-more or loading item always sits last.
     */
    override val update: SegmentTransaction.(Data<T>) -> Unit =
        { data ->
            addResults(data.results)
            when (val showMore = data.showMore) {
                is ShowMore.Yes ->
                    add(loadMoreDelegate, LoadMoreDelegateData(loadMoreFunction(showMore)))
                is ShowMore.Loading ->
                    add(loadingDelegate, 1)
                is ShowMore.No ->
                    pass
            }
        }

    /**
     * We add to [pages] whenever new query corresponding to next page is needed.
     * This triggers a new emission of [observable] which again calls the [update].
     */
    fun onLoadMore(yes: ShowMore.Yes) {
        // List is read-only, so this assigns a new list through the delegate, which makes
        // pagesObservable emit and redraw every page.
        pages += nextPage(yes.from, yes.count)
    }

    // The returned callback loads the next page only once
    fun loadMoreFunction(yes: ShowMore.Yes): () -> Unit {
        var included = false
        // Each emission builds a new callback, so this guard only stops repeated calls to one
        // drawn item from appending the same page twice.
        return { if (!included) { included = true; onLoadMore(yes) } }
    }

    /**
     * If [downloadAll] is true it simply drops [pages]
     * hence a new query for each page will be made from scratch.
     * Otherwise it passes the flag to the reload of all existing [pages].
     */
    override fun load(downloadAll: Boolean) {
        when {
            // Emptying the list drops every page, so paging starts again from the first load-more.
            downloadAll ->
                pages = emptyList()
            // Existing pages are kept and reloaded in place, so no page is added or removed.
            !downloadAll ->
                pages.forEach { it.reload(downloadAll) }
        }
    }

    abstract fun SegmentTransaction.addResults(results: List<T>)
    /**
     * Receives from and count from the previous page's Yes state; count is null for the first
     * page.
     */
    abstract fun nextPage(from: Int, count: Int?): Observable<DbResult<T>>
    abstract val loadMoreDelegate: BindingDelegate<LoadMoreDelegateData, *>
    abstract val loadingDelegate: BindingDelegate<Any, *>
}
