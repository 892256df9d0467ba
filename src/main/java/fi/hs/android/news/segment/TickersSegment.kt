package fi.hs.android.news.segment

import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.Ticker
import fi.hs.android.common.api.model.TickerTheme
import fi.hs.android.common.api.model.Tickers
import fi.hs.android.common.api.model.getTickerTheme
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.getThemeRes
import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.hashCodeOf

/**
 * Shows a group of tickers, in the given order, built once when the segment is initialised.
 */
class TickersSegment(
    private val analytics: Analytics,
    private val componentProvider: ComponentProvider,
    private val articleSource: ArticleSource.Builder,
    private val feed: Feed?,
    private val tickers: Tickers,
    onTeaserClicked: (articleId: String) -> Unit
) : ConstantSegment() {
    override val init: Segment.SegmentTransaction.() -> Unit = {
        // Only tickers with a known theme are shown
        val tickersToBind = tickers.filter {
            // Filtering comes before indexing, so the head and tail flags refer to the shown
            // tickers only. With three tickers where the middle one has an unknown theme, two are
            // shown: index 0 is head, index 1 is tail.
            TickerTheme.getTheme(it.theme) != null
        }
        for ((index, ticker) in tickersToBind.withIndex()) {
            val theme = ticker.getTickerTheme()
            // A null feed passes a null theme resource, which gets its own cached delegate.
            theme?.delegate(feed?.getThemeRes())?.let { delegate ->
                add(
                    delegate,
                    TickersSegment.Data(
                        componentProvider,
                        analytics,
                        ticker,
                        articleSource,
                        onTeaserClicked,
                        index == 0,
                        index == tickersToBind.size - 1
                    )
                )
            }
        }
    }

    /**
     * The HashCode comes from the ticker alone, not from the group flags or the callbacks.
     */
    data class Data(
        val componentProvider: ComponentProvider,
        val analytics: Analytics,
        val ticker: Ticker,
        val source: ArticleSource.Builder,
        val onTeaserClicked: (String) -> Unit,
        val isGroupHead: Boolean,
        val isGroupTail: Boolean
    ) : HashCode by hashCodeOf(ticker)
}
