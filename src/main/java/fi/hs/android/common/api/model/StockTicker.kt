/*
 * Lane item for the stock lane: a data url plus its instruments.
 */
package fi.hs.android.common.api.model

abstract class StockTicker : LaneItem() {
    abstract val stockDataUrl: String
    abstract val stockInstruments: List<StockInstrument>
}
