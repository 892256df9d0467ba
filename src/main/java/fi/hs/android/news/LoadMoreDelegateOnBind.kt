/*
 * Binding a load-more row starts the next page load: each bind logs a debug message and then calls
 * onLoadMore on the UI thread.
 */
package fi.hs.android.news

import com.fenravo.android.runInUi
import fi.hs.android.common.paging.PagedSegment
import fi.hs.android.news.databinding.NewsShowMoreLoadingBinding
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

object LoadMoreDelegateOnBind : (NewsShowMoreLoadingBinding, PagedSegment.LoadMoreDelegateData) -> Unit {
    override fun invoke(binding: NewsShowMoreLoadingBinding, data: PagedSegment.LoadMoreDelegateData) {
        logger.debug(LoadMoreLogMessage)
        // Loading happens as a side effect of binding, so every rebind of this row calls
        // onLoadMore again.
        runInUi { data.onLoadMore() }
    }
}
