package fi.hs.android.common.api.model

/**
 * One instrument of a stock ticker lane, e.g. a stock exchange index.
 */
interface StockInstrument {
    val symbol: String
    val name: String
}
