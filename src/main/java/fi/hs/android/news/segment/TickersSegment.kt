/*
 * Builds a fixed recycler segment of ticker cards from a Tickers list, dropping any ticker whose
 * theme is not recognised. Each kept ticker is wrapped in Data together with its services, click
 * callback and its place in the group, then added with a binding delegate chosen by its ticker
 * theme and the feed's theme resource. Delegates come from a module-level cache, so all segments
 * share one delegate per theme pair. Clicking a card sends an analytics event and starts either a
 * URL view intent or an article activity.
 */
package fi.hs.android.news.segment

import android.content.Intent
import android.net.Uri
import android.view.View
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.model.Feed
import fi.hs.android.common.api.model.Target
import fi.hs.android.common.api.model.Ticker
import fi.hs.android.common.api.model.TickerTheme
import fi.hs.android.common.api.model.Tickers
import fi.hs.android.common.api.model.getTickerTheme
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.getThemeRes
import fi.hs.android.news.databinding.NewsListTickerNewsItemBinding
import fi.hs.android.news.databinding.NewsListTickerNewsItemBreakingNewsBinding
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.recyclerviewsegment.create
import fi.hs.android.recyclerviewsegment.hashCodeOf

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
            TickerTheme.getTheme(it.theme) != null
        }
        for ((index, ticker) in tickersToBind.withIndex()) {
            val theme = ticker.getTickerTheme()
            // A null feed gives a null theme resource, which is its own cache key in the delegate
            // map; a ticker with no ticker theme is skipped without being added.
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
     * The HashCode comes from the ticker alone, so two Data values holding the same ticker share
     * it even when their flags or callbacks differ.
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

// Delegates are cached per ticker theme and theme resource
private val TICKER_THEME_TO_DELEGATE_MAP = mutableMapOf<Pair<TickerTheme, Int?>, Delegate<TickersSegment.Data, *>>()

/**
 * The when is used as an expression, so it must cover every TickerTheme value. Both layouts bind
 * the same text and click handling and differ only in the inflated binding.
 */
private fun tickerDelegate(theme: Int?, tickerTheme: TickerTheme): Delegate<TickersSegment.Data, *> =
    when(tickerTheme) {
        TickerTheme.TICKER_NEWS -> BindingDelegate.create<NewsListTickerNewsItemBinding, TickersSegment.Data>(
            theme, inflate = NewsListTickerNewsItemBinding::inflate
        ) {
            {
                newsTeaserText.text = ticker.head.cleanFromReferences()
                newsTeaserHeader.setTextWithBoldFirstWord(ticker.title)
                setOnClickListener(tickerCard, this)
            }
        }

        TickerTheme.TICKER_BREAKING_NEWS -> BindingDelegate.create<NewsListTickerNewsItemBreakingNewsBinding, TickersSegment.Data>(
            theme, inflate = NewsListTickerNewsItemBreakingNewsBinding::inflate
        ) {
            {
                newsTeaserText.text = ticker.head.cleanFromReferences()
                newsTeaserHeader.setTextWithBoldFirstWord(ticker.title)
                setOnClickListener(tickerCard, this)
            }
        }
    }

/**
 * Replaces any earlier listener on the view, so rebinding a recycled card points it at the new
 * Data.
 */
fun setOnClickListener(view: View, data: TickersSegment.Data) {
    view.setOnClickListener {
        val context = it.context
        // The target decides both the intent and whether the teaser callback runs. Only article-id
        // targets call onTeaserClicked.
        val intent = when(val target = data.ticker.target) {
            is Target.Url -> {
                val url = target.url
                data.analytics.sendEvent("tickers", "open_article", url)
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            }
            is Target.ArticleId -> {
                val articleId = target.articleId
                data.analytics.sendEvent("tickers", "open_article", articleId)
                data.onTeaserClicked(articleId)
                data.componentProvider.createArticleActivityIntent(
                    it.context,
                    articleId,
                    source = data.source.build()
                )
            }
        }
        context.startActivity(intent)
    }
}

/**
 * getOrPut creates a delegate only on the first request for a theme and resource pair. Later calls
 * return that same instance.
 */
fun TickerTheme.delegate(themeRes: Int?): Delegate<TickersSegment.Data, *> =
    TICKER_THEME_TO_DELEGATE_MAP.getOrPut(this to themeRes)
    { tickerDelegate(themeRes, this) }
