/*
 * Declares the stock ticker lane item, which holds a stock data url and a list of instruments that
 * is empty when not given, and the instrument type with its symbol and name.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.StockInstrument
import fi.hs.android.common.api.model.StockTicker

@JsonClass(generateAdapter = true)
data class StockTickerModel(
    override val stockDataUrl: String,
    override val stockInstruments: List<StockInstrumentModel> = emptyList(),
) : StockTicker(), LaneItemRaw

@JsonClass(generateAdapter = true)
data class StockInstrumentModel(
    override val symbol: String,
    override val name: String,
) : StockInstrument
