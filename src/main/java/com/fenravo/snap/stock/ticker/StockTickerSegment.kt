package com.fenravo.snap.stock.ticker

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.net.toUri
import androidx.databinding.DataBindingComponent
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.Quote
import fi.hs.android.common.api.model.StockInstrument
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.database.Database
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.Segment
import info.ljungqvist.yaol.Observable
import java.util.Locale

/**
 * The stock ticker lane of a feed: one row per instrument with its name and the change of the
 * day, read from the lane's stock data url (quotes keyed by symbol). An instrument without a quote
 * shows its name only. A tap opens the stock markets page of the remote config.
 */
class StockTickerSegment(
    db: Database,
    remoteConfigComponent: Observable<out RemoteConfig>,
    private val urlUtils: UrlUtils,
    stockDataUrl: String,
    stockTickers: Observable<out List<StockInstrument>>
) : Segment<List<StockTickerSegment.Row>>() {

    data class Row(val name: String, val quote: Quote?, val pageUrl: String?)

    override val observable: Observable<List<Row>> = stockTickers.join(
        db.getQuotes(urlUtils.getUrl(stockDataUrl).value).observable { emptyMap() },
        remoteConfigComponent
    ) { instruments, quotes, config ->
        instruments.map { Row(it.name, quotes[it.symbol], config.stockMarketsWidget.page?.url) }
    }

    override val update: SegmentTransaction.(List<Row>) -> Unit = { rows ->
        addAll(rowDelegate, rows)
    }

    private val rowDelegate = object : Delegate<Row, TextView>() {
        override fun createViewHolder(parent: ViewGroup, component: DataBindingComponent?): TextView =
            TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

        override fun onBind(holder: TextView, value: Row) {
            holder.text = value.quote?.let { String.format(Locale.ROOT, "%s %+.2f %%", value.name, it.performancePercent) } ?: value.name
            holder.setOnClickListener { view ->
                value.pageUrl?.let { view.context.startActivity(Intent(Intent.ACTION_VIEW, urlUtils.getUrl(it).value.toUri())) }
            }
        }
    }
}
