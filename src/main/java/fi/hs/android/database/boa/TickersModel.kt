package fi.hs.android.database.boa

import fi.hs.android.common.api.model.Ticker
import fi.hs.android.common.api.model.Tickers

/**
 * Implements [Tickers] as a [List] backed by a mutable list
 */
internal class TickersModel(
    private val tickers: MutableList<Ticker>,
) : Tickers(), List<Ticker> by tickers {

    /**
     * Appends through the backing list, so size and the delegated List see it.
     */
    fun add(ticker: Ticker) {
        tickers.add(ticker)
    }

    override val size: Int
        get() = tickers.size
}
