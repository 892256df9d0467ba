package fi.hs.android.issues

import fi.hs.android.common.paging.PagedSegment
import fi.hs.android.issues.databinding.PapersShowMoreLoadingBinding
import fi.hs.android.recyclerviewsegment.BindingDelegateImpl
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

object LoadMoreDelegate : BindingDelegateImpl<PagedSegment.LoadMoreDelegateData, PapersShowMoreLoadingBinding>(
    PapersShowMoreLoadingBinding::inflate,
    { binding, value ->
        logger.debug { "Load more requested" }
        /**
         * This runs when the row is bound, not on a click. Scrolling the load-more row into view
         * is enough to request the next page.
         */
        // Posted, so the next page is not added to the adapter while the list is laying out.
        binding.root.post { value.onLoadMore() }
    },
)
